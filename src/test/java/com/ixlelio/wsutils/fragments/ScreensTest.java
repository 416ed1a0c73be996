/*
 * Opens the remaining pages from the launcher's navigation drawer by title and follows them into
 * their detail screens. It checks shown text, started intents, uploads stored by the backend, and
 * the services, observers and listeners each screen takes and gives back. startApp builds the
 * launcher and waits until settings with menus are installed. show picks a drawer item, open also
 * taps a row of the page's content list, and the PageJobsTest helpers wait for lists and build the
 * next started screen. Camera tests fake a device camera, and audio tests bind an audio service
 * instance by hand and count its listeners by reflection. Several tests recreate screens or run
 * the launcher through pause and resume.
 */
package com.ixlelio.wsutils.fragments;

import static com.ixlelio.wsutils.fragments.PageJobsTest.list;
import static com.ixlelio.wsutils.fragments.PageJobsTest.login;
import static com.ixlelio.wsutils.fragments.PageJobsTest.next;
import static com.ixlelio.wsutils.fragments.PageJobsTest.row;
import static com.ixlelio.wsutils.fragments.PageJobsTest.text;
import static com.ixlelio.wsutils.fragments.PageJobsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.gms.maps.MapView;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.audio.GNTAudioHelper;
import com.ixlelio.gntutils.GNTShare;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.RemoteControlReceiver;
import com.ixlelio.woldshaking.WorldShaking;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSCameraActivityBoards;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WSShareCameraActivity;
import com.ixlelio.wsutils.WSYoutubeFullscreenActivity;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.WorldShakingSDKBackendTest;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.adapter.MessageAdapter;
import com.ixlelio.wsutils.adapter.PostAdapter;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.BoardsList;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import wsbackend.Backend;

/**
 * The pages and detail screens that PageJobsTest leaves out (image, maps, chat, questions, cameras,
 * album, game, players, bio, web, slider, share, boards), opened from their menu entry or launcher
 * against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Kept so tests can pause, stop or recreate the launcher. mApp is reassigned after a recreate,
     * since a new activity instance takes its place.
     */
    private ActivityController<WorldShaking> mController;
    private WorldShaking mApp;

    @Before
    public void startApp() throws Exception {
        // The shared backend is obtained before the launcher is built and loads its settings.
        Backend.shared();
        // This empty object has no menus, so the wait below passes only once the launcher has
        // installed settings that do.
        WSSettings.defaultSettings = new WSSettings();
        GNTDefaultSettings.setInstance(WSSettings.defaultSettings);
        mController = Robolectric.buildActivity(WorldShaking.class).setup();
        mApp = mController.get();
        waitFor("settings", () -> WSSettings.defaultSettings.getMenus() != null);
    }

    private void show(String title) {
        Menu menu = ((NavigationView) mApp.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Every item with a matching title is performed, not only the first. If none match,
            // nothing happens and the next wait times out.
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
    }

    /**
     * Searches depth-first for a shown TextView whose trimmed text equals the given one exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().trim().equals(text)) return true;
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

    private static void waitForPost(String container, String text) {
        waitFor("post " + text, () -> {
            // Asks the backend directly for a container's posts and looks for the text in the raw
            // response body. An upload is thus checked where it is stored, not on screen.
            try (InputStream in = new URL(Backend.shared().getBaseUrl() + "posts?container_id=" + container).openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text);
            } catch (Exception e) {
                // A failed request aborts the wait with this exception rather than being retried.
                throw new IllegalStateException(e);
            }
        });
    }

    /** A device with a back camera whose pictures decode (the shadow camera delivers no bytes). */
    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers camera 0 with a default CameraInfo and lets ShadowBitmapFactory accept data
        // that is not a real image.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowBitmapFactory.setAllowInvalidImageData(true);
    }

    private static void bindAudioService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and bound here, and its binder is registered for the service's
        // component. bindService calls from screens then receive this binder, so this must run
        // before a page binds.
        IBinder binder = Robolectric.setupService(GNTAudioService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GNTAudioService.class), binder);
    }

    /** How many listeners the bound audio service tells of media changes (its helper keeps them privately). */
    private static int mediaListeners() {
        try {
            Field helper = GNTAudioService.class.getDeclaredField("mAudioHelper");
            Field listeners = GNTAudioHelper.class.getDeclaredField("mOnMediaChangeListeners");
            helper.setAccessible(true);
            listeners.setAccessible(true);
            // Reads the listener list of the helper inside the running service instance,
            // GNTAudioService.mAudioService. bindAudioService must therefore have run first, and a
            // reflective failure ends the test.
            return ((List<?>) listeners.get(helper.get(GNTAudioService.mAudioService))).size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Counts content observers registered for Settings.System.CONTENT_URI on the shadowed
     * resolver; the single-radio test compares it before and after.
     */
    private static int volumeObservers() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        return shadowOf(resolver).getContentObservers(Settings.System.CONTENT_URI).size();
    }

    private static void capture(Activity camera) {
        camera.findViewById(R.id.camera_button_capture).performClick();
        // The upload controls appear only once the picture has been handled, so their visibility
        // marks the end of a capture.
        waitFor("picture", () -> camera.findViewById(R.id.layout_upload_interaction).isShown());
    }

    private void open(String page, int position) {
        show(page);
        // list waits for position + 1 rows, so the row to tap is laid out.
        row(list(mApp, ContentAdapter.class, position + 1), position).itemView.performClick();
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
        // Page 1 of the pager is the map page; page 0 holds the list of stages.
        ViewPager pager = mApp.findViewById(R.id.pager);
        assertEquals("Karte", pager.getAdapter().getPageTitle(1));
        assertEquals("Main stage", text(list(mApp, ContentAdapter.class, 1), 0, R.id.content_title));
        pager.setCurrentItem(1);
        waitForText(mApp, "Tent");
    }

    @Test
    public void multiPageWhoseContentFailsShowsItsEmptyView() throws Exception {
        // Cached responses are cleared so the failed request is not answered from them.
        WorldShakingSDK.getInstance().getPrefs().edit().clear().commit();
        for (WSSettings.WSMenu entry : WSSettings.defaultSettings.getMenus().getMain()) {
            // Changes the entry inside the installed settings, so the page opened next requests
            // content under "nope".
            if (entry.getSettings().getTitle().equals("Days")) entry.getSettings().setContent_id("nope");
        }
        show("Days");
        waitFor("empty view", () -> {
            // The launcher hosts drawer pages in R.id.container. The wait needs a multi-page
            // fragment there whose empty view is shown.
            Fragment page = mApp.getSupportFragmentManager().findFragmentById(R.id.container);
            return page instanceof WSMultiPageFragment && page.getView().findViewById(R.id.empty_view).isShown();
        });
    }

    @Test
    public void locationCallsItsNumberWithoutTheSeparators() {
        // CALL_PHONE is granted so that tapping the number is expected to start ACTION_CALL
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        open("Discover", 1);
        WSFragmentActivity location = next(mApp, WSFragmentActivity.class).get();
        TextView phone = location.findViewById(R.id.content_phonenumber);
        // The shown number and the tel URI must both be "+431234".
        waitFor("location", () -> phone.getText().toString().equals("+431234"));
        phone.performClick();
        Intent call = shadowOf(location).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+431234", call.getDataString());
    }

    private boolean chatHas(String message) {
        // Waits for at least one message row, then scans every item in the adapter, including rows
        // not laid out.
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
        // Sending needs a session, so login comes before typing.
        login();
        ((TextView) mApp.findViewById(R.id.write_message)).setText("Meet at the tent");
        mApp.findViewById(R.id.button_send).performClick();
        // chatHas is polled until the sent message is in the adapter, and each call waits for the
        // list again.
        waitFor("sent", () -> chatHas("Meet at the tent"));
    }

    @Test
    public void speakerQuestionIsSentToTheSpeakersBoard() {
        show("Speakers");
        // This text shows the page has loaded before the question button is used.
        waitForText(mApp, "Ask Anna and Ben a question.");
        login();
        mApp.findViewById(R.id.button_question).performClick();
        WSFragmentActivity question = next(mApp, WSFragmentActivity.class).get();
        waitFor("question form", () -> question.findViewById(R.id.write_question) != null);
        ((TextView) question.findViewById(R.id.write_question)).setText("How do you warm up?");
        question.findViewById(R.id.button_send).performClick();
        // The question screen finishes after sending; the backend must then hold a post with the
        // text in container 303.
        waitFor("sent", question::isFinishing);
        waitForPost("303", "How do you warm up?");
    }

    @Test
    public void selfieCameraPutsAnOverlayOnThePhotoAndUploadsIt() {
        // The camera and login are set up before the page is shown, because showing the page is
        // expected to start the camera screen.
        grantCamera();
        login();
        show("Selfie");
        // peek leaves the intent queued so that next can take it and build the screen.
        waitFor("camera", () -> shadowOf(mApp).peekNextStartedActivity() != null);
        WSShareCameraActivity camera = next(mApp, WSShareCameraActivity.class).get();
        // Tapping the first overlay puts it on the preview, which the wait checks through its
        // drawable.
        row(list(camera, ContentAdapter.class, 1), 0).itemView.performClick();
        waitFor("overlay", () -> ((ImageView) camera.findViewById(R.id.preview_overlay)).getDrawable() != null);
        capture(camera);
        camera.findViewById(R.id.upload_perform_button).performClick();
        // The uploaded post is looked up in container 302 by its text.
        waitForPost("302", "Selfie frames");
    }

    /** The camera of the user's board 302, opened from the board as the boards page does. */
    private WSCameraActivityBoards cameraBoard(String description) throws Exception {
        grantCamera();
        login();
        // Boards are fetched through the SDK after login, with no extra parameters.
        WorldShakingSDKBackendTest.Call<BoardsList> call = new WorldShakingSDKBackendTest.Call<>();
        WorldShakingSDK.getInstance().getBoards(new ArrayMap<>(), call);
        waitFor("boards", () -> call.done);
        // If no board list came back, the call's error is used as the assertion message.
        assertTrue(String.valueOf(call.error), call.value instanceof BoardsList);
        Board board = null;
        for (Board each : ((BoardsList) call.value).getBoards()) {
            // The board of container 302 is chosen. Its description, set below, is the text
            // waitForPost looks for after an upload.
            if (each.getContainerId().equals("302")) board = each;
        }
        assertEquals("Camera board", board.getDisplayName());
        board.setDescription(description);
        WSCameraActivityBoards.launch(mApp, board);
        return next(mApp, WSCameraActivityBoards.class).get();
    }

    @Test
    public void cameraBoardFromTheUsersBoardsUploadsToIt() throws Exception {
        WSCameraActivityBoards camera = cameraBoard("Board camera photo");
        capture(camera);
        camera.findViewById(R.id.upload_perform_button).performClick();
        waitForPost("302", "Board camera photo");
    }

    @Test
    public void cameraBoardUploadsTheKeptPhotosOnlyAndKeepsOneTakenDuringTheUpload() throws Exception {
        WSCameraActivityBoards camera = cameraBoard("Kept photo");
        // Toasts are counted from here, so only this test's upload messages are compared.
        int toasts = ShadowToast.shownToastCount();
        capture(camera);
        // The first picture is discarded, the second is kept and uploaded, and a third is taken
        // while that upload runs.
        camera.findViewById(R.id.upload_cancel_button).performClick();
        capture(camera);
        camera.findViewById(R.id.upload_perform_button).performClick();
        capture(camera);
        waitFor("upload", () -> ShadowToast.shownToastCount() == toasts + 1);
        // Only the kept picture went up, not the discarded one and not the one taken during the
        // upload.
        assertEquals("1 file(s) were uploaded", ShadowToast.getTextOfLatestToast());
        // The picture taken during the upload was kept, so the second upload sends exactly that
        // one file.
        camera.findViewById(R.id.upload_perform_button).performClick();
        waitFor("second upload", () -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("1 file(s) were uploaded", ShadowToast.getTextOfLatestToast());
    }

    /** A device's camera before the user grants the permission: it does not open. */
    @Implements(Camera.class)
    public static class ShadowCameraWithoutPermission extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Every attempt to open the camera fails as it does on a device that refuses access.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowCameraWithoutPermission.class)
    public void cameraBoardOnFirstLaunchAsksForThePermissionAndPausesForItsDialog() {
        WSCameraActivityBoards.launch(mApp, new Board());
        ActivityController<WSCameraActivityBoards> camera = next(mApp, WSCameraActivityBoards.class);
        // The first permission of the latest request must be CAMERA.
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera.get()).getLastRequestedPermission().requestedPermissions[0]);
        // The test fails if the screen throws when paused without an open camera.
        camera.pause();
    }

    @Test
    public void cameraBoardFlashShowsAndSwitchesWhereTheDeviceHasOne() {
        grantCamera();
        // Declares the flash feature, the condition the test name gives for showing the flash
        // button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        WSCameraActivityBoards.launch(mApp, new Board());
        WSCameraActivityBoards camera = next(mApp, WSCameraActivityBoards.class).get();
        View flash = camera.findViewById(R.id.camera_button_flash);
        assertTrue(flash.isShown());
        flash.performClick();
        // After one tap, the button's background must be the flash-on drawable.
        assertEquals(R.drawable.ic_icon_camera_flash_on, shadowOf(flash.getBackground()).getCreatedFromResId());
    }

    @Test
    public void albumListsItsSongsAndOpensOne() {
        open("Discover", 0);
        WSFragmentActivity album = next(mApp, WSFragmentActivity.class).get();
        RecyclerView songs = list(album, ContentAdapter.class, 2);
        assertEquals("Closing", text(songs, 1, R.id.title));
        row(songs, 0).itemView.performClick();
        // Tapping a song row must open a screen of type SONG.
        assertEquals(WSFragmentActivity.SONG, shadowOf(album).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void gameShowsTheLoadedGame() {
        open("Games", 1);
        WSFragmentActivity game = next(mApp, WSFragmentActivity.class).get();
        waitFor("game", () -> ((TextView) game.findViewById(R.id.content_subtitle)).getText().toString().equals("Round 1"));
    }

    @Test
    public void songOpensItsDetail() {
        open("Songs", 0);
        WSFragmentActivity song = next(mApp, WSFragmentActivity.class).get();
        waitFor("song", () -> song.findViewById(R.id.song_title) != null
                && ((TextView) song.findViewById(R.id.song_title)).getText().toString().equals("First light"));
    }

    private String youTubeTitle() {
        // Takes the latest started video screen, builds it and reads its toolbar title.
        WSYoutubeFullscreenActivity screen = next(mApp, WSYoutubeFullscreenActivity.class).get();
        return ((Toolbar) screen.findViewById(R.id.my_awesome_toolbar)).getTitle().toString();
    }

    @Test
    public void youTubeScreenShowsTheSongItOpensForAfterAPostsVideo() {
        WorldShakingSDKBackendTest.Call<Post> post = new WorldShakingSDKBackendTest.Call<>();
        ArrayMap<String, String> id = new ArrayMap<>();
        id.put("id", "121");
        // Both requests are sent before the wait, and the wait needs both to be done.
        WorldShakingSDK.getInstance(mApp, "1").getPost(id, post);
        WorldShakingSDKBackendTest.Call<Content> song = new WorldShakingSDKBackendTest.Call<>();
        id.put("id", "5701");
        WorldShakingSDK.getInstance(mApp, "1").getContent(id, song, null);
        waitFor("post and song", () -> post.done && song.done);
        // The same screen type opens for a post and for a song, and each title comes from the
        // object it was launched with.
        WSYoutubeFullscreenActivity.launch(mApp, null, (Post) post.value);
        assertEquals("Aftermovie", youTubeTitle());
        WSYoutubeFullscreenActivity.launch(mApp, null, (Content) song.value);
        assertEquals("Anna Alto", youTubeTitle());
    }

    @Test
    public void closingASongReleasesTheAudioService() {
        bindAudioService();
        open("Songs", 0);
        // The count is taken before the song screen is built, so the extra listener belongs to
        // that screen.
        int listeners = mediaListeners();
        ActivityController<WSFragmentActivity> song = next(mApp, WSFragmentActivity.class);
        waitFor("song connected", () -> mediaListeners() == listeners + 1);
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        song.pause().stop().destroy();
        // Destroying the song screen must drop one bound connection and remove its listener.
        assertEquals(bound - 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertEquals(listeners, mediaListeners());
    }

    @Test
    public void audioPlayerListsStreamsAndOpensThePlayer() {
        bindAudioService();
        show("Radio");
        RecyclerView streams = list(mApp, ContentAdapter.class, 1);
        assertEquals("Festival radio", text(streams, 0, R.id.stream_title));
        login();
        int count = streams.getAdapter().getItemCount();
        // The like tap must leave the number of streams in the list unchanged.
        mApp.findViewById(R.id.like_button).performClick();
        assertEquals(count, streams.getAdapter().getItemCount());
        row(list(mApp, ContentAdapter.class, 1), 0).itemView.performClick();
        WSFragmentActivity player = next(mApp, WSFragmentActivity.class).get();
        waitFor("player", () -> player.findViewById(R.id.stream_title) != null
                && ((TextView) player.findViewById(R.id.stream_title)).getText().toString().equals("Festival radio"));
    }

    @Test
    public void audioPlayerWhoseStreamsFailToLoadSaysSo() throws Exception {
        bindAudioService();
        // No stream list from an earlier test stands in for the failed one.
        WorldShakingSDK.getInstance().getPrefs().edit().remove("key_content_groups_data_1wsaudioplayer").commit();
        // The fragment asks for stream group "404" and is put straight into the launcher's
        // container, without a menu entry.
        WSAudioPlayerFragment page = WSAudioPlayerFragment.newInstance(WorldShakingSDK.getInstance(), "404", true, false);
        mApp.getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commitNow();
        waitFor("failure", () -> mApp.getString(R.string.failure).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading wheel must be hidden, not left showing.
        assertEquals(View.GONE, page.getView().findViewById(R.id.loading_wheel).getVisibility());
    }

    @Test
    public void playerLetsGoOfTheServiceWhenClosedAndAsksToReopenBeforeItConnects() {
        bindAudioService();
        show("Radio");
        row(list(mApp, ContentAdapter.class, 1), 0).itemView.performClick();
        // The launcher is paused, as it is when the player screen covers it.
        mController.pause();
        // peek keeps the player intent queued for next and also keeps it for building a second
        // player later.
        Intent open = shadowOf(mApp).peekNextStartedActivity();
        int listeners = mediaListeners();
        // Building the player must add one media listener, and destroying it must remove that
        // listener.
        ActivityController<WSFragmentActivity> player = next(mApp, WSFragmentActivity.class);
        assertEquals(listeners + 1, mediaListeners());
        player.pause().stop().destroy();
        assertEquals(listeners, mediaListeners());

        // Opened again, with play tapped before the service has connected.
        Application app = RuntimeEnvironment.getApplication();
        // From here on, binding the audio service is refused, so the next player never connects.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, GNTAudioService.class));
        WSFragmentActivity early = Robolectric.buildActivity(WSFragmentActivity.class, open).setup().get();
        early.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.play_pause).performClick();
        // A play tap before the connection must show the reopen message instead of playing.
        assertEquals(early.getString(R.string.reopen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioPlayerStopsOnTheStopKey() {
        // Every media source reports a 60000 ms duration and no preparation delay, so the shadow
        // player can prepare the stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        bindAudioService();
        show("Radio");
        row(list(mApp, ContentAdapter.class, 1), 0).itemView.findViewById(R.id.action_play).performClick();
        waitFor("playing", () -> GNTAudioService.mAudioService.isPlaying());

        Application app = RuntimeEnvironment.getApplication();
        // Cleared so that the next started service is the one the stop key starts.
        shadowOf(app).clearStartedServices();
        // The receiver turns the stop key into a service start intent.
        new RemoteControlReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP)));
        // The started intent is handed to the running service directly, because Robolectric
        // records started services without delivering their commands.
        GNTAudioService.mAudioService.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertFalse(GNTAudioService.mAudioService.isPlaying());
    }

    @Test
    public void singleRadioShowsItsStation() {
        bindAudioService();
        show("Live radio");
        waitFor("station", () -> mApp.findViewById(R.id.stream_title) != null
                && ((TextView) mApp.findViewById(R.id.stream_title)).getText().toString().equals("Live radio"));
    }

    @Test
    public void leavingTheSingleRadioReleasesItsObserverAndListener() {
        bindAudioService();
        // Baseline taken before the radio page registers anything.
        int observers = volumeObservers();
        show("Live radio");
        waitFor("station", () -> mApp.findViewById(R.id.stream_title) != null
                && ((TextView) mApp.findViewById(R.id.stream_title)).getText().toString().equals("Live radio"));
        int listeners = mediaListeners();
        assertEquals(observers + 1, volumeObservers());
        // Switching to another page must remove the radio's observer and one media listener.
        show("About");
        waitFor("page", () -> mApp.findViewById(R.id.web_view) != null);
        assertEquals(observers, volumeObservers());
        assertEquals(listeners - 1, mediaListeners());
    }

    @Test
    public void personBioShowsThePersonAndFollows() {
        show("About Anna");
        waitFor("person", () -> mApp.findViewById(R.id.content_title) != null
                && ((TextView) mApp.findViewById(R.id.content_title)).getText().toString().equals("Anna Alto"));
        login();
        TextView follows = mApp.findViewById(R.id.follow_text);
        String before = follows.getText().toString();
        mApp.findViewById(R.id.follow_button).performClick();
        waitFor("follow", () -> !follows.getText().toString().equals(before));
    }

    @Test
    public void webPagesShowTheirContentAndALinkOpensInTheBrowser() throws Exception {
        show("About");
        // The About page loads its HTML as data with a base URL, and its text is checked there.
        waitFor("page", () -> mApp.findViewById(R.id.web_view) != null
                && shadowOf((WebView) mApp.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) mApp.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("Three days of music"));

        show("Website");
        String url = Backend.shared().getBaseUrl() + "password/1";
        // The Website page must load the backend URL itself.
        waitFor("website", () -> url.equals(shadowOf((WebView) mApp.findViewById(R.id.web_view)).getLastLoadedUrl()));
        // The open-in-browser menu action must start ACTION_VIEW with the same URL.
        shadowOf(mApp).clickMenuItem(R.id.action_open_in_browser);
        Intent browser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    /**
     * Turning the device re-creates the screen and the page in it. The launcher then builds its
     * start page again from the settings (the player's page once its notification action is set),
     * a detail screen its page from its intent.
     */
    @Test
    public void pagesComeThroughTheirScreenBeingRecreated() throws Exception {
        bindAudioService();
        Object[][] pages = {{"About Anna", WSPersonBioFragment.class}, {"Channels", WSChannelsFragment.class},
                {"Days", WSMultiPageFragment.class}, {"Wall", WSPostFragment.class}, {"About", WSWebFragment.class},
                {"Website", WSWebFragment.class}, {"Live radio", WSSingleRadioPlayerFragment.class}};
        for (Object[] page : pages) {
            show((String) page[0]);
            // Each page is opened from the drawer and must be in the container before the screen
            // is recreated.
            waitFor((String) page[0], () -> ((Class<?>) page[1]).isInstance(mApp.getSupportFragmentManager().findFragmentById(R.id.container)));
            // The launcher replaces the restored page once its settings are back.
            WSSettings before = WSSettings.defaultSettings;
            mController.recreate();
            mApp = mController.get();
            // After a recreate, new settings are installed; waiting for an object other than
            // before makes sure they were loaded again.
            waitFor("settings", () -> WSSettings.defaultSettings != before);
            // Every page except the radio must come back as the start page with its welcome text.
            // The radio's station is checked after the loop, since it was the last page recreated.
            if (page[1] != WSSingleRadioPlayerFragment.class) waitForText(mApp, "Welcome");
        }
        waitFor("station", () -> mApp.findViewById(R.id.stream_title) != null
                && ((TextView) mApp.findViewById(R.id.stream_title)).getText().toString().equals("Live radio"));
        // None of the recreations may have shown the failure toast.
        assertFalse(ShadowToast.showedToast(mApp.getString(R.string.failure)));

        open("Artists", 0);
        ActivityController<WSFragmentActivity> person = next(mApp, WSFragmentActivity.class);
        // A detail screen rebuilds its page from its intent, so the person must show again after
        // the recreate.
        person.recreate();
        waitFor("person", () -> person.get().findViewById(R.id.content_title) != null
                && ((TextView) person.get().findViewById(R.id.content_title)).getText().toString().equals("Anna Alto"));

        show("Links");
        waitForText(mApp, "Tickets");
        row(list(mApp, ContentAdapter.class, 1), 0).itemView.performClick();
        ActivityController<WSFragmentActivity> link = next(mApp, WSFragmentActivity.class);
        // Likewise, the link screen must load the same backend URL again after the recreate.
        link.recreate();
        String url = Backend.shared().getBaseUrl() + "password/1";
        waitFor("link", () -> link.get().findViewById(R.id.web_view) != null
                && url.equals(shadowOf((WebView) link.get().findViewById(R.id.web_view)).getLastLoadedUrl()));
    }

    /** The slide shown, or null while the slider is missing or still empty (it divides by its count). */
    private BaseSliderView currentSlide() {
        SliderLayout slider = mApp.findViewById(R.id.slider);
        try {
            // getCurrentSlider throws ArithmeticException while the slider holds no slides.
            return slider == null ? null : slider.getCurrentSlider();
        } catch (ArithmeticException noSlides) {
            return null;
        }
    }

    @Test
    public void imageSliderShowsThePictures() {
        show("Slides");
        // The slider cycles on its own, so the first picture may already have moved on once.
        waitFor("slides", () -> currentSlide() != null && currentSlide().getUrl().endsWith("picture1.png"));

        // Leaving the app and coming back shows the pictures again, and they cycle on.
        mController.pause().stop().restart().start().resume();
        waitFor("slides again", () -> currentSlide() != null);
        waitFor("next slide", () -> currentSlide() != null && !currentSlide().getUrl().endsWith("picture1.png"));
        mController.pause().stop();
    }

    @Test
    public void shareAppOffersTheAppLink() throws Exception {
        show("Share the app");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The share page shows a popup window, and its e-mail action starts the share.
        waitFor("popup", () -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        app.getLatestPopupWindow().getContentView().findViewById(R.id.share_email).performClick();
        waitFor("share", () -> shadowOf(mApp).peekNextStartedActivity() != null);
        // The started intent wraps the share intent under EXTRA_INTENT, and that intent's text
        // must be the app link.
        Intent share = shadowOf(mApp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(WorldShakingSDK.getInstance().getShareAppLink(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Builds a resolve entry with the same package in its activity and application info, for
     * registering apps with the package manager shadow.
     */
    private static ResolveInfo app(String packageName, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void mailShareFillsInTheAddress() {
        // Registers one app for plain-text ACTION_SEND, so there is an app matching that intent.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
                app("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
        GNTShare.shareTextOnGMail(mApp, "Join us", "friend@example.com", "Festival");
        Intent mail = shadowOf(mApp).getNextStartedActivity();
        // The recipient must arrive as a one-element EXTRA_EMAIL array.
        assertArrayEquals(new String[]{"friend@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void mailingAPictureClosesTheProgressDialog() {
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // No mail app: the system chooser opens.
        ProgressDialog progress = ProgressDialog.show(mApp, "", "");
        GNTShare.shareBitmapOnGmail(mApp, picture, "picture", progress);
        // The progress dialog must be closed once the share starts, and with no mail app the
        // system chooser opens.
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(mApp).getNextStartedActivity().getAction());

        // Two mail apps, neither the default: the user is asked which.
        Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Each registered app answers mailto intents sent with ACTION_SENDTO.
        for (String mail : new String[]{"com.example.mail", "com.example.post"}) {
            ResolveInfo info = app(mail, mail + ".Compose");
            shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(mailto, info);
            info.isDefault = false;
        }
        progress = ProgressDialog.show(mApp, "", "");
        GNTShare.shareBitmapOnGmail(mApp, picture, "picture", progress);
        // The latest dialog is the picker that asks which app to use, shown after the progress
        // dialog has closed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void boardsListOpensABoardsPosts() {
        open("Photo boards", 1);
        WSFragmentActivity board = next(mApp, WSFragmentActivity.class).get();
        // The board screen must show at least one post.
        list(board, PostAdapter.class, 1);
    }

    @Test
    public void boardPollsOnlyWhileShownAndAgainAfterComingBack() throws Exception {
        open("Photo boards", 1);
        // The user leaves before the first page has arrived.
        ActivityController<WSFragmentActivity> board = Robolectric.buildActivity(WSFragmentActivity.class,
                shadowOf(mApp).getNextStartedActivity()).create().start().postCreate(null).resume().pause();
        // The board was paused before its first response, yet the first posts still arrive; their
        // count is the baseline.
        RecyclerView.Adapter<?> posts = ((RecyclerView) board.get().findViewById(R.id.recycler_view)).getAdapter();
        waitFor("posts", () -> posts.getItemCount() > 0);
        int shown = posts.getItemCount();

        login();
        ArrayMap<String, String> photo = new ArrayMap<>();
        photo.put("container_id", "300");
        photo.put("description", "Photo taken while away");
        WorldShakingSDKBackendTest.Call<String> call = new WorldShakingSDKBackendTest.Call<>();
        // A photo is uploaded to container 300 while the board screen is paused.
        WorldShakingSDK.getInstance().uploadImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), photo, call, null);
        waitFor("new photo", () -> call.done);
        // Twenty seconds of looper time pass with the board paused, and the count must not change.
        PageJobsTest.idleSeconds(20);
        assertEquals(shown, posts.getItemCount());

        board.resume();
        // Once resumed, the board must fetch again and show exactly one new photo.
        waitFor("new photo shown", () -> posts.getItemCount() == shown + 1);
    }
}
