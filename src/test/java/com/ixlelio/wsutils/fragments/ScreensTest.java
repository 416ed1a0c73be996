package com.ixlelio.wsutils.fragments;

import static com.ixlelio.wsutils.fragments.PageJobsTest.list;
import static com.ixlelio.wsutils.fragments.PageJobsTest.login;
import static com.ixlelio.wsutils.fragments.PageJobsTest.next;
import static com.ixlelio.wsutils.fragments.PageJobsTest.row;
import static com.ixlelio.wsutils.fragments.PageJobsTest.text;
import static com.ixlelio.wsutils.fragments.PageJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.woldshaking.WorldShaking;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSCameraActivityBoards;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WSShareCameraActivity;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.adapter.MessageAdapter;
import com.ixlelio.wsutils.objects.Board;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import wsbackend.Backend;

/**
 * The detail, map, chat and camera screens, opened from their menu entry or launcher, against the
 * backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private WorldShaking mApp;

    @Before
    public void startApp() throws Exception {
        Backend.shared();
        WSSettings.defaultSettings = new WSSettings();
        GNTDefaultSettings.setInstance(WSSettings.defaultSettings);
        mApp = Robolectric.buildActivity(WorldShaking.class).setup().get();
        waitFor("settings", () -> WSSettings.defaultSettings.getMenus() != null);
    }

    private void show(String title) {
        Menu menu = ((NavigationView) mApp.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void waitForText(Activity activity, String text) {
        waitFor(text, () -> shows(activity.getWindow().getDecorView(), text));
    }

    private static String posts(String container) throws Exception {
        try (InputStream in = new URL(Backend.shared().getBaseUrl() + "posts?container_id=" + container).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowBitmapFactory.setAllowInvalidImageData(true);
    }

    @Test
    public void floorPlanShowsItsImage() {
        show("Floor plan");
        waitFor("floor plan", () -> mApp.findViewById(R.id.image_view) != null
                && ((ImageView) mApp.findViewById(R.id.image_view)).getDrawable() != null);
    }

    @Test
    public void contentMapShowsAMarkerPerLocation() {
        show("Map");
        waitForText(mApp, "Entrance");
        waitForText(mApp, "Food court");
        assertTrue(mApp.findViewById(R.id.mapview) instanceof MapView);
    }

    @Test
    public void locationsMapListHasAListPageAndAMapPage() {
        show("Stages");
        waitFor("pages", () -> mApp.findViewById(R.id.pager) != null
                && ((ViewPager) mApp.findViewById(R.id.pager)).getAdapter() != null);
        ViewPager pager = mApp.findViewById(R.id.pager);
        assertEquals("Karte", pager.getAdapter().getPageTitle(1));
        assertEquals("Main stage", text(list(mApp, ContentAdapter.class, 1), 0, R.id.title));
        pager.setCurrentItem(1);
        waitForText(mApp, "Tent");
    }

    private boolean chatHas(String message) {
        MessageAdapter adapter = (MessageAdapter) list(mApp, MessageAdapter.class, 1).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.get(i).getMessage().equals(message)) return true;
        }
        return false;
    }

    @Test
    public void chatShowsTheChannelOfItsContentAndSendsAMessage() {
        show("Chat");
        assertTrue(chatHas("Hello everyone!"));
        login();
        ((TextView) mApp.findViewById(R.id.write_message)).setText("Meet at the tent");
        mApp.findViewById(R.id.button_send).performClick();
        waitFor("sent", () -> chatHas("Meet at the tent"));
    }
}
