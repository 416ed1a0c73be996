/*
 * Robolectric tests of WorldShaking's launch, navigation and connection handling against the local
 * backend replacement. prepareHost resets the shared SDK and session singletons and wires
 * audio-service binding; it runs before each test here and is also called from other test classes.
 * start and launch build the activity and use await, which steps the main looper until the
 * container shows a page. lastStarted drains the queue of started activities and returns the
 * newest, so it also serves to discard earlier intents before an action. The tests cover settings
 * loading, lost-connection reports, the audio popup, menu, context menu and hot-bar navigation,
 * links and push payloads, back-to-exit and the periodic reload.
 */
package com.ixlelio.woldshaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.Stream;
import com.ixlelio.gntutils.widgets.GNTNavigationView;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.fragments.WSChannelFragment;
import com.ixlelio.wsutils.session.Session;
import com.roughike.bottombar.BottomBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import wsbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class WorldShakingTest {

    @Before
    public void setUp() throws Exception {
        prepareHost();
    }

    /**
     * Starts the backend, forgets the process-wide SDK and session of an earlier test's app, and
     * lets bindService reach a running GNTAudioService, as it would on a phone.
     */
    public static void prepareHost() throws Exception {
        // The result is unused; the call makes sure the shared backend exists before the app asks
        // for its settings.
        Backend.shared();
        for (Class<?> singleton : new Class<?>[]{Session.class, WorldShakingSDK.class}) {
            // Each class must declare a static field named mInstance; set with a null target only
            // works on a static field, and a missing field throws NoSuchFieldException and fails
            // setup.
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Created directly, and its binder is registered for this component name, so each
        // bindService call the app makes for the audio service connects to this instance.
        GNTAudioService audio = Robolectric.buildService(GNTAudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GNTAudioService.class), audio.onBind(null));
    }

    /**
     * Tries up to 500 rounds of running due main-looper tasks and then sleeping 20 ms, about 10 s
     * of wall time, and fails the test if the condition is still false.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Launches WorldShaking and waits until its settings are loaded and the first page is shown. */
    public static WorldShaking start(Intent intent) throws InterruptedException {
        return launch(intent).get();
    }

    private static ActivityController<WorldShaking> launch(Intent intent) throws InterruptedException {
        // setup runs the lifecycle through resume, but the first page appears only after the
        // settings arrive, hence the wait; the controller is returned for tests that drive later
        // lifecycle steps.
        final ActivityController<WorldShaking> controller = Robolectric.buildActivity(WorldShaking.class, intent).setup();
        await(() -> page(controller.get()) != null);
        return controller;
    }

    private static Fragment page(WorldShaking activity) {
        // Null until a page has been placed in the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Intent lastStarted() {
        Intent last = null;
        // Each call to getNextStartedActivity removes that intent from the queue, so the loop
        // leaves it empty and returns the newest intent, or null if none was started.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void startLoadsAndInstallsTheSettingsAndShowsMenuAndFirstPage() throws Exception {
        // launch rather than start, because this test keeps the controller to pause and resume the
        // activity.
        ActivityController<WorldShaking> controller = launch(new Intent());
        WorldShaking activity = controller.get();

        assertSame(WSSettings.defaultSettings, GNTDefaultSettings.getInstance());
        assertEquals("1", WSSettings.defaultSettings.getId());
        // A non-empty virtual user key shows that start stored one in the default preferences.
        assertFalse(GNTBaseUtils.getDefaultSharedPreferences(activity).getString("virtual_user_key", "").isEmpty());
        assertEquals("Demo Festival", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        Menu menu = ((GNTNavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals(WSSettings.defaultSettings.getMenus().getMain().length, menu.size());
        assertEquals("News", menu.getItem(0).getTitle().toString());
        assertNotNull(page(activity).getView());

        // Back from a pause, a lost connection is still reported.
        controller.pause().resume();
        // A connectivity broadcast with EXTRA_NO_CONNECTIVITY set to true stands for a lost
        // network; idling delivers it through the main looper.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_connection), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // A detail screen reports it too.
        dialog.dismiss();
        // Pausing the main screen first leaves the detail screen as the one in front when the
        // broadcast arrives.
        controller.pause();
        WSFragmentActivity detail = Robolectric.buildActivity(WSFragmentActivity.class, new Intent()).setup().get();
        detail.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void popupPlayButtonResumesAStreamPausedForAnotherSound() throws Exception {
        // Registering media info lets the shadow player prepare this URL without any network,
        // reporting a 600000 ms length and no preparation delay.
        String url = "http://127.0.0.1:9/live";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        WorldShaking activity = start(new Intent());
        GNTAudioService audio = GNTAudioService.mAudioService;
        Stream stream = new Stream();
        stream.setName("Radio One");
        stream.setUrl(url);
        audio.play(stream);
        View popup = activity.findViewById(R.id.popup_player);
        // Both must hold: the service is playing and the popup player has been made visible.
        await(() -> audio.isPlaying() && popup.getVisibility() == View.VISIBLE);

        // A call takes the audio focus for a while: the stream pauses and the popup stays.
        AudioManager audioManager = (AudioManager) audio.getSystemService(Context.AUDIO_SERVICE);
        // Calls the focus listener from the service's last focus request directly, as a temporary
        // loss such as a call would.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(audio.isPlaying());
        assertEquals(View.VISIBLE, popup.getVisibility());
        ImageView playPause = popup.findViewById(R.id.play_pause);
        // The popup's button must now show the play icon, checked through the resource the
        // drawable was created from.
        assertEquals(R.drawable.ic_icon_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        await(audio::isPlaying);
        // Stopping leaves no playing stream behind for later code in the same process.
        audio.stop();
    }

    @Test
    public void toolbarsShowTheTitleInTheAppFontAndALostConnection() throws Exception {
        WorldShaking activity = start(new Intent());
        Spanned title = (Spanned) ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
        // The app font is applied as exactly one metric-affecting span over the title; drawing
        // with it on a fresh paint must set a typeface.
        MetricAffectingSpan[] fonts = title.getSpans(0, title.length(), MetricAffectingSpan.class);
        assertEquals(1, fonts.length);
        TextPaint paint = new TextPaint();
        fonts[0].updateDrawState(paint);
        assertNotNull(paint.getTypeface());

        // Another app opened as a child has its own toolbar, which reports a lost connection too.
        WorldShaking child = start(new Intent().putExtra(WSGlobals.KEY_APP_ID, "2"));
        child.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        // The child's toolbar title is replaced by the connection_lost text.
        assertEquals(child.getString(R.string.connection_lost), ((Toolbar) child.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void everyMenuEntryOpensItsPage() throws Exception {
        WorldShaking activity = start(new Intent());
        Menu menu = ((GNTNavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        WSSettings.WSMenu[] entries = WSSettings.defaultSettings.getMenus().getMain();
        // Entry i and menu item i are paired, and performIdentifierAction(i, 0) relies on item ids
        // equal to their positions.
        for (int i = 0; i < menu.size(); i++) {
            String pagetype = entries[i].getSettings().getPagetype();
            Fragment before = page(activity);
            // Called only to drain earlier started activities, so a later lastStarted reports only
            // what this click opened.
            lastStarted();
            // Kept so the check below can tell a newly shown popup from one left over from before.
            PopupWindow popupBefore = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.performIdentifierAction(i, 0);
            shadowOf(Looper.getMainLooper()).idle();
            switch (pagetype) {
                case "wsshareapp":
                case "wscontextmenu":
                    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                    assertTrue(pagetype, popup != popupBefore && popup.isShowing());
                    popup.dismiss();
                    break;
                case "extramodule":
                    // This app has no local module, so ModuleHelper builds no page for it.
                    assertEquals(activity.getString(R.string.other_error), ShadowToast.getTextOfLatestToast());
                    break;
                default:
                    // A page draws itself, or, like the selfie camera, opens its screen.
                    assertNotSame(pagetype, before, page(activity));
                    assertTrue(pagetype, page(activity).getView() != null || lastStarted() != null);
            }
        }
    }

    @Test
    public void contextMenuShowsAPickedSubEntryBesideTwoThatHaveNoPage() throws Exception {
        WorldShaking activity = start(new Intent());
        WSSettings.WSMenu[] entries = WSSettings.defaultSettings.getMenus().getMain();
        int more = 0;
        while (!entries[more].getSettings().getPagetype().equals("wscontextmenu")) more++;
        // copyOf pads with nulls up to five slots, or cuts a longer list to five; slots 3 and 4
        // are then overwritten with two extra entries.
        WSSettings.WSSubMenu[] subs = Arrays.copyOf(entries[more].getSettings().getSubMenu(), 5);
        for (int i = 3; i < 5; i++) {
            // Gson builds each sub-entry from JSON with type subentry, an icon name, the title
            // "Extra 3" or "Extra 4" and the page type extramodule.
            subs[i] = new Gson().fromJson("{\"type\": \"subentry\", \"settings\": {\"icon\": \"GNTIconInfo\", \"title\": \"Extra "
                    + i + "\", \"pagetype\": \"extramodule\"}}", WSSettings.WSSubMenu.class);
        }
        // Changes the shared default settings in place, so the popup opened next lists the padded
        // sub-entries.
        entries[more].getSettings().setSubMenu(subs);
        ((GNTNavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(more, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.context_list);
        // Clicks position 4, the fifth row, with id 4; no row view is passed.
        list.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen row must yield a plain Fragment page, and the latest toast must not be the
        // other_error text.
        assertEquals(Fragment.class, page(activity).getClass());
        assertNotEquals(activity.getString(R.string.other_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotBarTabsShowTheirPagesUnlessTheStyleHidesTheBar() throws Exception {
        WorldShaking activity = start(new Intent());
        BottomBar bar = activity.findViewById(R.id.bottom_bar);
        assertTrue(bar.isShown());
        // The bar's background must be a ColorDrawable in the style's dark primary color.
        assertEquals(WSSettings.defaultSettings.getStyle().getColors().getDark_primary_color(),
                ((ColorDrawable) bar.getBackground()).getColor());
        GNTNavigationView navigation = activity.findViewById(R.id.navigation_view);
        String[] tabs = {"News", "Wall", "Lobby"};
        assertEquals(tabs.length, bar.getChildCount());
        // Going from the last tab to the first makes each click pick a different tab from the one
        // clicked just before, and the drawer's checked item must follow each tab.
        for (int tab = tabs.length - 1; tab >= 0; tab--) {
            assertEquals(tabs[tab], ((TextView) bar.getChildAt(tab)).getText().toString());
            Fragment before = page(activity);
            bar.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotSame(before, page(activity));
            assertEquals(tabs[tab], navigation.getCheckedItem().getTitle().toString());
        }

        // App 2's style hides its hot bar.
        activity = start(new Intent().putExtra(WSGlobals.KEY_APP_ID, "2"));
        assertEquals("2", WSSettings.defaultSettings.getId());
        assertFalse(activity.findViewById(R.id.bottom_bar).isShown());
    }

    @Test
    public void linksAndPushPayloadsOpenTheirScreens() throws Exception {
        // The backend resolves the link of app 2, which opens as a child WorldShaking.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(Backend.shared().getBaseUrl() + "app2")));
        // The link is resolved asynchronously, so the test waits until a started activity is
        // queued before draining it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent child = lastStarted();
        assertEquals(WorldShaking.class.getName(), child.getComponent().getClassName());
        // The resolved title and style of app 2 travel as extras of the child intent.
        assertEquals("Festival Kids", child.getStringExtra("app_title"));
        assertNotNull(child.getStringExtra("app_style"));
        // Starting the captured intent loads app 2's settings into the shared defaults.
        start(child);
        assertEquals("2", WSSettings.defaultSettings.getId());

        // The resolve_from_json action carries a push payload; a chat message payload must open a
        // MESSAGE screen keyed by its messagekey.
        Intent push = new Intent("resolve_from_json").putExtra("payload",
                "{\"contenttype\":\"wsanongroupchatmessage\",\"channel\":\"lobby\",\"messagekey\":\"k501lobby\",\"termsid\":\"7100\"}");
        start(push);
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getIntExtra("type", -1) == WSFragmentActivity.MESSAGE;
        });
        assertEquals("k501lobby", lastStarted().getStringExtra("key_message"));
    }

    @Test
    public void contentLinkToAListOfEventsOpensTheList() throws Exception {
        // content/5803 must resolve to a CONTENT_LIST screen, whose recycler must then reach
        // exactly two items.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(Backend.shared().getBaseUrl() + "content/5803")));
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getIntExtra("type", -1) == WSFragmentActivity.CONTENT_LIST;
        });
        WSFragmentActivity list = Robolectric.buildActivity(WSFragmentActivity.class, lastStarted()).setup().get();
        await(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void aLinkTheBackendDoesNotKnowOpensInTheDefaultViewerWithoutChrome() throws Exception {
        // A path the backend does not resolve, so the app must hand the link to another viewer.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Backend.shared().getBaseUrl() + "elsewhere"));
        ComponentName viewer = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        // The filter matches ACTION_VIEW with the default category on http, so the link resolves
        // to this viewer activity.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, web);
        // With activity checks on, startActivity throws ActivityNotFoundException when no activity
        // resolves, so a started intent proves the viewer was found.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WorldShaking activity = start(link);
        // The activity finishes itself once it has passed the link on.
        await(activity::isFinishing);
        Intent opened = lastStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link.getData(), opened.getData());
    }

    @Test
    public void backOnAPageAsksAndYesRestartsWithExitWhichFinishesAndStopsTheUpdates() throws Exception {
        ActivityController<WorldShaking> controller = launch(new Intent());
        WorldShaking activity = controller.get();
        // The Lobby page's own back hook would finish its host.
        WSSettings.WSMenu[] entries = WSSettings.defaultSettings.getMenus().getMain();
        int lobby = 0;
        while (!entries[lobby].getSettings().getPagetype().equals("wsanongroupchat")) lobby++;
        ((GNTNavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(lobby, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof WSChannelFragment);
        // Back must only show the question; the activity is still running.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Confirming finishes the activity and starts the restart intent checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        Intent restart = lastStarted();
        assertTrue(restart.getBooleanExtra("exit", false));
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with no other bit set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // An activity created from the restart intent, which carries the exit extra, must finish
        // during create.
        assertTrue(Robolectric.buildActivity(WorldShaking.class, restart).create().get().isFinishing());

        controller.pause().stop().destroy();
        // Reflection reads the private update task and its timer, since neither is exposed.
        Field task = WorldShaking.class.getDeclaredField("mUpdateTask");
        task.setAccessible(true);
        Field timer = AsyncUpdateTask.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        // java.util.Timer throws IllegalStateException from schedule once it is cancelled, so
        // reaching the catch is the passing case.
        try {
            ((Timer) timer.get(task.get(activity))).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            fail("the update timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void periodicUpdateReloadsTheSettings() throws Exception {
        WorldShaking activity = start(new Intent());
        final WSSettings loaded = WSSettings.defaultSettings;
        // Setting the static flag requests a reload; after it, the flag must be false again.
        AsyncUpdateTask.UPDATE = true;
        activity.onUpdate();
        // The reload must install a new settings instance, checked by identity against the one
        // loaded at start.
        await(() -> WSSettings.defaultSettings != loaded);
        assertSame(WSSettings.defaultSettings, GNTDefaultSettings.getInstance());
        assertFalse(AsyncUpdateTask.UPDATE);
    }
}
