/*
 * Runs WorldShaking under Robolectric on demand against the local backend and reports what its
 * first screen shows. The test polls the main looper until the fragment in the container shows at
 * least one list row, or until about a thousand rounds have passed. It then prints the toolbar
 * title, each drawer menu title paired with its configured page type, the hot-bar tab texts and
 * the visible list rows. Last, it draws the window into a PNG file. The three helpers search the
 * page's views depth first: findList picks the first RecyclerView, and texts collects each
 * laid-out row's visible texts.
 */
package com.ixlelio.woldshaking;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlelio.gntutils.widgets.GNTNavigationView;
import com.ixlelio.wsutils.WSSettings;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import wsbackend.Backend;

/**
 * The start command: mvn -q test -Dtest=StartApp -Dstart.app=true
 * Starts the backend replacement, launches WorldShaking on the Android host, prints what the screen
 * shows and saves target/screenshot.png. Skipped in normal test runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // A failed assumption makes JUnit count the test as skipped rather than failed, so it runs
        // only when the start.app system property is set to any value.
        Assume.assumeTrue(System.getProperty("start.app") != null);
        WorldShakingTest.prepareHost();
        System.out.println("Backend: " + Backend.shared().getBaseUrl());
        WorldShaking activity = Robolectric.buildActivity(WorldShaking.class).setup().get();
        // Holds the page found so far, or null until the container has a fragment; rows(null) is
        // empty, so the loop keeps polling until then.
        final Fragment[] page = new Fragment[1];
        // Runs at most 1000 rounds of 50 ms looper time plus 20 ms real sleep, about 20 s of wall
        // time; if no rows ever appear, the report is still printed with what is there.
        for (int i = 0; i < 1000 && rows(page[0]).isEmpty(); i++) {
            // idleFor moves the paused main looper's clock forward and runs the tasks that fall
            // due, while the sleep gives work off the main thread real time to post its results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
            // Read after idling, so the next loop check sees a fragment the idled tasks have just
            // attached.
            page[0] = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        }

        StringBuilder out = new StringBuilder();
        out.append("Toolbar title: ").append(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()).append('\n');
        out.append("Menu:\n");
        Menu menu = ((GNTNavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        WSSettings.WSMenu[] entries = WSSettings.defaultSettings.getMenus().getMain();
        // Menu item i is paired with main entry i, so the menu must follow the order of the
        // settings' entries and be no longer than them, or the array index fails.
        for (int i = 0; i < menu.size(); i++) {
            out.append("  ").append(menu.getItem(i).getTitle()).append("  [")
                    .append(entries[i].getSettings().getPagetype()).append("]\n");
        }
        out.append("Hot bar:");
        ViewGroup bar = activity.findViewById(R.id.bottom_bar);
        // When the bar is hidden, no tabs are listed and the line reads just "Hot bar:"; each
        // child must be a TextView or the cast fails.
        for (int i = 0; bar.isShown() && i < bar.getChildCount(); i++) {
            out.append("  ").append(((TextView) bar.getChildAt(i)).getText());
        }
        out.append('\n');
        out.append("First page").append(page[0] == null ? " (none)" : " (" + page[0].getClass().getSimpleName() + ")")
                .append(":\n").append(rows(page[0]));
        System.out.println(out);

        View window = activity.getWindow().getDecorView();
        // Sized from the decor view's laid-out size; with native graphics mode, drawing into this
        // bitmap produces real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, which under Maven is the module
        // root.
        File file = new File("target/screenshot.png");
        try (OutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /** The texts of each row the first list of the page shows, one row a line. */
    private static String rows(Fragment page) {
        // Without a page, a created view or a RecyclerView, list stays null and the result is the
        // empty string.
        RecyclerView list = page == null || page.getView() == null ? null : findList(page.getView());
        StringBuilder rows = new StringBuilder();
        // Only attached children are read, so these are the rows currently laid out on screen, not
        // every item of the adapter.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            // Rows with no visible text are left out; a row holding "Opening" and "Main
            // stage\n20:00" yields "  - Opening | Main stage 20:00 |".
            if (row.length() > 0) {
                rows.append("  -").append(row).append('\n');
            }
        }
        return rows.toString();
    }

    /**
     * Depth-first, pre-order: the view itself is checked before its children, the first match is
     * returned, and null means there is no RecyclerView in the subtree.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder row) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children's texts are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped and line breaks become spaces, which keeps each row on one
        // output line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            row.append(' ').append(((TextView) view).getText().toString().replace('\n', ' ')).append(" |");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), row);
        }
    }
}
