/*
 * Opens each kind of list page the way a user reaches it, against a shared local backend, and
 * checks the rows it shows and the screen a tap starts. Before each test, setUp installs settings
 * freshly fetched from the backend. A test finds a menu entry by pagetype, starts its screen from
 * a host activity, then polls the main looper until a RecyclerView with the expected adapter has
 * laid out enough rows. The static helpers (waitFor, list, row, text, next, login, idleSeconds)
 * are also used by ScreensTest. To force failures, tests clear the SDK's cached responses and
 * either point an entry at an id such as "nope" or stop the backend for a while.
 */
package com.ixlelio.wsutils.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WSPostFullscreenActivity;
import com.ixlelio.wsutils.WSSelectFollowingActivity;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.WorldShakingSDKBackendTest;
import com.ixlelio.wsutils.adapter.AppAdapter;
import com.ixlelio.wsutils.adapter.AppFollowAdapter;
import com.ixlelio.wsutils.adapter.ChannelAdapter;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.adapter.MessageAdapter;
import com.ixlelio.wsutils.adapter.PostAdapter;
import com.ixlelio.wsutils.adapter.ReplyAdapter;
import com.ixlelio.wsutils.adapter.TimelineAdapter;
import com.ixlelio.wsutils.adapter.viewholder.AppEntryViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentAppsViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentEventStripeViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentGameStripeViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentStripeViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.HeaderViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ReplyHeaderViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ReplyViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.SimpleListEntryViewHolder;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.session.Session;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import wsbackend.Backend;

/**
 * The list pages as a user reaches them, against the backend replacement: the settings are
 * loaded as the launcher loads them, a menu entry opens its page, rows open the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

    /** The app of the backend's seed. */
    private static final String APP_ID = "1";
    /**
     * One backend for the whole class, fetched once before any test. Tests read its stored
     * records, and one test stops and restarts it.
     */
    private static Backend sBackend;
    /**
     * The activity every page is launched from. It is only created, serving as the Context for the
     * SDK and session and as the origin of started intents.
     */
    private WSFragmentActivity mHost;

    @BeforeClass
    public static void startBackend() throws Exception {
        sBackend = Backend.shared();
    }

    /**
     * What the launcher does before it shows a page: the SDK and the session are set up, the
     * settings are fetched from the backend and installed.
     */
    @Before
    public void setUp() throws Exception {
        // An empty settings object is put in both places before the host is built; the fetched
        // settings replace it at the end of setUp.
        WSSettings.defaultSettings = new WSSettings();
        GNTDefaultSettings.setInstance(WSSettings.defaultSettings);
        mHost = Robolectric.buildActivity(WSFragmentActivity.class).create().get();
        // Sets up the SDK and session singletons with this host, so later code can call the
        // no-argument getInstance forms.
        WorldShakingSDK.getInstance(mHost, APP_ID);
        Session.getInstance(mHost, session -> { }, mHost.getString(R.string.client_id), mHost.getString(R.string.client_secret));

        // Built only to supply the config URL for APP_ID. The settings are then read straight from
        // that URL with Gson.
        WSSettings request = new WSSettings(mHost, APP_ID);
        try (InputStream in = new URL(request.getConfigURL()).openStream()) {
            WSSettings settings = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), WSSettings.class);
            // Both references must point to the same fetched object. Because it is parsed anew for
            // every test, menu entries that an earlier test edited do not carry over.
            WSSettings.defaultSettings = settings;
            GNTDefaultSettings.setInstance(settings);
        }
    }

    /**
     * Each round checks the condition, then advances the main looper's clock by 50 ms and sleeps
     * 20 ms of real time so network replies can arrive. After 300 rounds (15 seconds of looper
     * time, at least 6 real seconds) it fails the test, naming what it waited for. Unlike
     * BillingTest.await, it never returns quietly on a timeout.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Returns the first main-menu entry with that pagetype. It is the same object the installed
     * settings hold, so changing its settings changes what a page opened from it will load.
     */
    private static WSSettings.WSMenu entry(String pagetype) {
        for (WSSettings.WSMenu entry : WSSettings.defaultSettings.getMenus().getMain()) {
            if (entry.getSettings().getPagetype().equals(pagetype)) return entry;
        }
        throw new AssertionError("no menu entry for " + pagetype);
    }

    /** The page of a menu entry, opened as the app opens one in its own screen. */
    private WSFragmentActivity show(String pagetype) {
        // launchFragment only starts an intent from the host; next then takes that intent and
        // builds the page's activity.
        WSFragmentActivity.launchFragment(mHost, entry(pagetype));
        return next(mHost, WSFragmentActivity.class).get();
    }

    /** The page of a menu entry whose settings the test changed. */
    private WSFragmentActivity show(WSSettings.WSMenu entry) {
        WSFragmentActivity.launchFragment(mHost, entry);
        return next(mHost, WSFragmentActivity.class).get();
    }

    /** Drops the SDK's cached responses, which it hands out in place of a failed request. */
    private static void forgetCachedResponses() throws Exception {
        // commit completes before it returns, so the cache is empty before the next page is
        // opened.
        WorldShakingSDK.getInstance().getPrefs().edit().clear().commit();
    }

    /** Waits until the page has put its loading wheel away and shows its empty view. */
    private static void waitForEmptyView(WSFragmentActivity page) {
        waitFor("empty view", () -> {
            // The page's fragment sits in R.id.frame_layout. The wheel must be gone and the empty
            // view shown, so a page that is still loading does not pass.
            View view = page.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
            return view.findViewById(R.id.loading_wheel).getVisibility() == View.GONE && view.findViewById(R.id.empty_view).isShown();
        });
    }

    /**
     * Searches the view tree depth-first for the first RecyclerView that is shown and whose
     * adapter is an instance of the given class. Hidden lists are skipped, and null means nothing
     * matched.
     */
    private static RecyclerView find(View view, Class<?> adapter) {
        if (view instanceof RecyclerView && view.isShown() && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list of the given adapter type once its first rows are laid out. */
    static RecyclerView list(Activity activity, Class<?> adapter, int rows) {
        // A one-element array lets the lambda hand back the list it found, since captured locals
        // must be effectively final.
        RecyclerView[] list = {null};
        waitFor(adapter.getSimpleName() + " rows", () -> {
            list[0] = find(activity.getWindow().getDecorView(), adapter);
            // The adapter must hold at least rows items and the holder at rows - 1 must be bound.
            // With rows = 2, position 1 must actually be laid out, not just counted.
            return list[0] != null && list[0].getAdapter().getItemCount() >= rows
                    && list[0].findViewHolderForAdapterPosition(rows - 1) != null;
        });
        return list[0];
    }

    /**
     * Null when the position has no bound view holder, for example when it is scrolled out of
     * view.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(RecyclerView list, int position, int id) {
        // Throws if the row is not laid out or if the id in it is not a TextView.
        return ((TextView) row(list, position).itemView.findViewById(id)).getText().toString();
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // built once. The assertions fail if nothing was started or if a different activity was.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start, postCreate and resume, and makes
        // it visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void login() {
        // Logs in the backend's demo user and waits for an active session. Following, posting and
        // flagging below are done after this call.
        Session.getInstance().loginUser(null, "demo@example.com", "demo1234");
        waitFor("login", () -> Session.getInstance().isSessionActive());
    }

    static void confirmLatestDialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button1 and button2 are the positive and negative buttons of an AlertDialog. Whichever
        // one shows the yes string is clicked, so the check does not depend on which side holds
        // it.
        for (int id : new int[]{android.R.id.button1, android.R.id.button2}) {
            TextView button = dialog.findViewById(id);
            if (button != null && button.getText().toString().equals(activity.getString(R.string.yes))) {
                button.performClick();
                return;
            }
        }
        fail("no yes button");
    }

    @Test
    public void postFeedShowsHeaderThenPostsAndFollowsTheHeader() {
        WSFragmentActivity page = show("wsposttimelinewithheader");
        RecyclerView list = list(page, PostAdapter.class, 2);
        assertTrue(row(list, 0) instanceof HeaderViewHolder);
        assertEquals("Demo Festival", text(list, 0, R.id.title));
        // Row 1 is the first post, so its text must equal that post's description in the adapter.
        assertEquals(((Post) ((PostAdapter) list.getAdapter()).get(1)).getDescription(), text(list, 1, R.id.post_content_text));

        // Following needs a session, so login comes after the rows are checked and before the
        // follow tap.
        login();
        String followers = text(list, 0, R.id.follow_text);
        row(list, 0).itemView.findViewById(R.id.follow_layout).performClick();
        // The follow text changes once the backend has answered. The model check then confirms
        // that the header content itself is marked as followed.
        waitFor("follow", () -> !text(list, 0, R.id.follow_text).equals(followers));
        assertTrue(((Content) ((PostAdapter) list.getAdapter()).get(0)).isFollowing());
    }

    /** Lets virtual time pass on the main looper, with real time for replies to arrive. */
    static void idleSeconds(int seconds) throws InterruptedException {
        // Each round advances looper time by 500 ms, so idleSeconds(20) runs 40 rounds. That is 20
        // seconds of looper time, firing timers scheduled within that span, while only about 2
        // real seconds pass.
        for (int i = 0; i < seconds * 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    @Test
    public void postFeedPollsOnlyWhileShownAndAgainAfterComingBack() throws Exception {
        WSFragmentActivity.launchFragment(mHost, entry("wsposttimeline"));
        // The user leaves before the first page has arrived.
        ActivityController<WSFragmentActivity> page = Robolectric.buildActivity(WSFragmentActivity.class,
                shadowOf(mHost).getNextStartedActivity()).create().start().postCreate(null).resume().pause();
        // The page was paused before its first response, yet the first posts still arrive. Their
        // count is the baseline for the polling check.
        RecyclerView.Adapter<?> posts = ((RecyclerView) page.get().findViewById(R.id.recycler_view)).getAdapter();
        waitFor("posts", () -> posts.getItemCount() > 0);
        int shown = posts.getItemCount();

        login();
        WorldShakingSDKBackendTest.Call<String> call = new WorldShakingSDKBackendTest.Call<>();
        // A post is added on the backend while the page is paused; call.done turns true once the
        // SDK has answered.
        WorldShakingSDK.getInstance().sendQuestion("300", "", "Posted while away", call);
        waitFor("new post", () -> call.done);
        // Twenty seconds of looper time pass with the page paused. The count must stay at the
        // baseline, so the page did not fetch while hidden.
        idleSeconds(20);
        assertEquals(shown, posts.getItemCount());

        // Once resumed, the page must fetch again and show exactly one new post.
        page.resume();
        waitFor("new post shown", () -> posts.getItemCount() == shown + 1);
    }

    @Test
    public void postFullScreenLinksAnAddressThatStandsTwiceInItsText() {
        WorldShakingSDKBackendTest.Call<Post> call = new WorldShakingSDKBackendTest.Call<>();
        ArrayMap<String, String> id = new ArrayMap<>();
        id.put("id", "102");
        WorldShakingSDK.getInstance(mHost, APP_ID).getPost(id, call);
        waitFor("post", () -> call.done);
        Post post = (Post) call.value;
        // A URL on the backend. It is placed in the description twice, so linking is checked for
        // an address that occurs more than once.
        String link = sBackend.getBaseUrl() + "password/1";
        post.setDescription("Plan: " + link + ", again: " + link);
        WSPostFullscreenActivity.launch(mHost, post);
        TextView description = next(mHost, WSPostFullscreenActivity.class).get().findViewById(R.id.post_description);
        assertEquals(post.getDescription(), description.getText().toString());
        // One ClickableSpan per occurrence: two spans for the two copies.
        assertEquals(2, ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class).length);
    }

    @Test
    public void timelineShowsRootContentThenItsItemsWhichOpen() {
        WSFragmentActivity page = show("wstimelinewithheader");
        RecyclerView list = list(page, TimelineAdapter.class, 2);
        TimelineAdapter adapter = (TimelineAdapter) list.getAdapter();
        assertTrue(row(list, 0) instanceof HeaderViewHolder);
        assertEquals("Demo Festival", text(list, 0, R.id.title));

        // Starts after the header and skips items until the first one of type "content".
        int index = 1;
        while (!adapter.get(index).getType().equals("content")) index++;
        final int content = index;
        // Scrolling first makes that row get bound, since row() only finds laid-out positions.
        list.scrollToPosition(content);
        waitFor("content row", () -> row(list, content) != null);
        assertTrue(row(list, content) instanceof ContentViewHolder);
        assertEquals(adapter.get(content).getObject().get("title").getAsString(), text(list, content, R.id.user_name));

        row(list, content).itemView.performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        // The started screen's type depends on the item: PERSON for an object of type "persons",
        // EVENT_2 otherwise. Its content extra must carry the item's id.
        assertEquals(adapter.get(content).getObject().get("type").getAsString().equals("persons")
                ? WSFragmentActivity.PERSON : WSFragmentActivity.EVENT_2, detail.getIntExtra("type", -1));
        assertTrue(detail.getStringExtra("content").contains(adapter.get(content).getObject().get("id").getAsString()));
    }

    @Test
    public void contentListsShowEachRowKindAndOpenAPerson() {
        // Each pair is a pagetype and the view-holder class its first row must use.
        Object[][] pages = {{"wscontentstripes", ContentStripeViewHolder.class}, {"wseventstripes", ContentEventStripeViewHolder.class},
                {"wsgamelist", ContentGameStripeViewHolder.class}, {"wsapppromotionstripes", ContentAppsViewHolder.class},
                {"wsimagepersonslist", SimpleListEntryViewHolder.class}};
        WSFragmentActivity page = null;
        RecyclerView list = null;
        for (Object[] type : pages) {
            page = show((String) type[0]);
            list = list(page, ContentAdapter.class, 1);
            assertEquals(type[0].toString(), type[1], row(list, 0).getClass());
            assertEquals(((ContentAdapter) list.getAdapter()).get(0).getTitle(), text(list, 0, R.id.title));
        }

        // page and list still refer to the last pair, the persons list, so its first row is
        // tapped. Reordering the array would change what this step opens.
        row(list, 0).itemView.performClick();
        Intent person = shadowOf(page).getNextStartedActivity();
        assertEquals(WSFragmentActivity.PERSON, person.getIntExtra("type", -1));
    }

    @Test
    public void contentListWhoseContentFailsShowsItsEmptyView() throws Exception {
        // Without clearing, the SDK would hand out a cached response for the failed request and
        // the page would show rows instead of its empty view.
        forgetCachedResponses();
        WSSettings.WSMenu entry = entry("wscontentstripes");
        // The entry now asks for content under an id that the test expects the backend to fail on.
        entry.getSettings().setContent_id("nope");
        waitForEmptyView(show(entry));
    }

    @Test
    public void contentListHoldsTheAudioServiceOnlyWhileItIsShown() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Counts are compared with this baseline rather than with zero.
        int bound = app.getBoundServiceConnections().size();
        WSFragmentActivity.launchFragment(mHost, entry("wscontentstripes"));
        ActivityController<WSFragmentActivity> page = next(mHost, WSFragmentActivity.class);
        list(page.get(), ContentAdapter.class, 1);
        // The page binds the audio service once its rows are shown, unbinds on pause and binds
        // again on resume. Destroying it returns the count to the baseline.
        assertEquals(bound + 1, app.getBoundServiceConnections().size());
        page.pause();
        assertEquals(bound, app.getBoundServiceConnections().size());
        page.resume();
        assertEquals(bound + 1, app.getBoundServiceConnections().size());
        page.pause().stop().destroy();
        assertEquals(bound, app.getBoundServiceConnections().size());
    }

    @Test
    public void groupChatListsChannelsMessagesAndRepliesAndTakesReplyAndFlag() {
        WSFragmentActivity page = show("wsanongroupchatlist");
        RecyclerView channels = list(page, ChannelAdapter.class, 2);
        assertEquals("Lobby", text(channels, 0, R.id.title));
        assertEquals("Music talk", text(channels, 1, R.id.title));
        // Tapping the first channel opens its message screen.
        row(channels, 0).itemView.performClick();

        WSFragmentActivity channel = next(page, WSFragmentActivity.class).get();
        MessageAdapter messageAdapter = (MessageAdapter) list(channel, MessageAdapter.class, 1).getAdapter();
        // Picks the first message with replies. The list is then asked for thread + 1 rows so that
        // this row is laid out before it is read and tapped.
        int index = 0;
        while (messageAdapter.get(index).getReplies() == 0) index++;
        final int thread = index;
        RecyclerView messages = list(channel, MessageAdapter.class, thread + 1);
        assertEquals(messageAdapter.get(thread).getMessage(), text(messages, thread, R.id.message_text));
        row(messages, thread).itemView.performClick();

        ActivityController<WSFragmentActivity> threadScreen = next(channel, WSFragmentActivity.class);
        RecyclerView replies = list(threadScreen.get(), ReplyAdapter.class, 2);
        // The reply screen starts with a header repeating the message, followed by the replies.
        assertTrue(row(replies, 0) instanceof ReplyHeaderViewHolder);
        assertEquals(messageAdapter.get(thread).getMessage(), text(replies, 0, R.id.message_header_text));
        assertTrue(row(replies, 1) instanceof ReplyViewHolder);
        row(replies, 1).itemView.performClick();
        // Reply count before anything is sent; the new reply must appear at this index.
        int before = replies.getAdapter().getItemCount();

        login();
        threadScreen.get().findViewById(R.id.button_chat).performClick();
        WSFragmentActivity writer = next(threadScreen.get(), WSFragmentActivity.class).get();
        // The writer's input view is waited for before typing.
        waitFor("writer", () -> writer.findViewById(R.id.write_message) != null);
        ((TextView) writer.findViewById(R.id.write_message)).setText("See you there");
        writer.findViewById(R.id.button_send).performClick();
        // The writer finishes itself after sending, which marks the send as done.
        waitFor("sent", writer::isFinishing);
        // Pausing and resuming the thread screen makes it load its replies again, so the sent
        // reply shows up as one extra row.
        threadScreen.pause().resume();
        waitFor("new reply", () -> replies.getAdapter().getItemCount() == before + 1);
        assertEquals("See you there", text(list(threadScreen.get(), ReplyAdapter.class, before + 1), before, R.id.message_text));

        // Flags are counted in the backend's stored records. Tapping the flag area of the message
        // row opens a confirmation in the channel screen, and confirming it must add exactly one
        // record.
        int flags = sBackend.records("flags").size();
        row(messages, thread).itemView.findViewById(R.id.notification_layout).performClick();
        confirmLatestDialog(channel);
        waitFor("flag", () -> sBackend.records("flags").size() == flags + 1);
    }

    @Test
    public void groupChatPagesShowTheirEmptyViewWhenChannelsOrMessagesFailOrAreNone() throws Exception {
        // Cached channel lists would otherwise be shown in place of the failed request.
        forgetCachedResponses();
        WSSettings.WSMenu channels = entry("wsanongroupchatlist");
        // With the backend stopped, the channel request fails. The finally block restarts the
        // backend even if the wait times out, so the later steps and tests reach it again.
        sBackend.stop();
        try {
            waitForEmptyView(show(channels));
        } finally {
            sBackend.restart();
        }
        // The same entry with channel "nope" is opened against the running backend and must also
        // end on its empty view.
        channels.getSettings().setChannel("nope");
        waitForEmptyView(show(channels));

        WSSettings.WSMenu channel = entry("wsanongroupchat");
        channel.getSettings().setChannel("nope");
        waitForEmptyView(show(channel));
    }

    @Test
    public void openingTheMessageWriterTwiceKeepsOneLocationListener() {
        // Granting the permission and enabling location lets the writer register for GPS updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        WSFragmentActivity page = show("wsanongroupchatlist");
        row(list(page, ChannelAdapter.class, 1), 0).itemView.performClick();
        WSFragmentActivity channel = next(page, WSFragmentActivity.class).get();
        login();
        // Two writers are started and each one is built by next. Afterwards there must be one GPS
        // listener, not one per opening.
        for (int i = 0; i < 2; i++) {
            channel.findViewById(R.id.button_chat).performClick();
            next(channel, WSFragmentActivity.class);
        }
        assertEquals(1, shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void productSwipeStepsThroughTheProducts() {
        WSFragmentActivity page = show("wsproductswipe");
        // The title view may exist before the products arrive, so the wait also requires non-empty
        // text.
        waitFor("products", () -> page.findViewById(R.id.product_title) != null
                && !((TextView) page.findViewById(R.id.product_title)).getText().toString().isEmpty());
        TextView title = page.findViewById(R.id.product_title);
        String first = title.getText().toString();
        page.findViewById(R.id.next).performClick();
        // Next must change the title, and previous must bring back the first one.
        assertNotEquals(first, title.getText().toString());
        page.findViewById(R.id.previous).performClick();
        assertEquals(first, title.getText().toString());
    }

    @Test
    public void productSwipeWhoseProductsFailShowsItsEmptyView() throws Exception {
        forgetCachedResponses();
        WSSettings.WSMenu entry = entry("wsproductswipe");
        entry.getSettings().setContent_id("nope");
        waitForEmptyView(show(entry));
    }

    /** The apps page as the launcher shows it for its wsappstripes entry. */
    private WSFragmentActivity showApps() throws Exception {
        // A bare page activity without a menu intent. The apps fragment is put into its frame
        // directly, and commitNow makes the fragment's view exist when it returns.
        WSFragmentActivity page = Robolectric.buildActivity(WSFragmentActivity.class).setup().get();
        page.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout,
                WSAppsFragment.newInstance(WorldShakingSDK.getInstance(), entry("wsappstripes").getSettings(), null, false)).commitNow();
        return page;
    }

    @Test
    public void appsListShowsChildAppsAndFollowsOne() throws Exception {
        RecyclerView apps = list(showApps(), AppAdapter.class, 2);
        assertTrue(row(apps, 0) instanceof AppEntryViewHolder);
        assertEquals("Festival Kids", text(apps, 0, R.id.app_title));
        assertEquals("Festival Food", text(apps, 1, R.id.app_title));

        login();
        // The follow list of app "1" is opened directly by its intent, after login since following
        // needs a session.
        Intent intent = new Intent(mHost, WSSelectFollowingActivity.class).putExtra(WSGlobals.EXTRA_APP_ID, "1");
        WSSelectFollowingActivity following = Robolectric.buildActivity(WSSelectFollowingActivity.class, intent).setup().get();
        RecyclerView follow = list(following, AppFollowAdapter.class, 2);
        String followers = text(follow, 0, R.id.follow_text);
        row(follow, 0).itemView.findViewById(R.id.follow_layout).performClick();
        waitFor("follow", () -> !text(follow, 0, R.id.follow_text).equals(followers));
    }

    @Test
    public void searchNarrowsTheAppsList() throws Exception {
        WSFragmentActivity page = showApps();
        RecyclerView apps = list(page, AppAdapter.class, 2);
        Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        SearchView search = null;
        // The search field is the action view of one of the toolbar's menu items; the loop stops
        // at the first SearchView.
        for (int i = 0; i < menu.size() && search == null; i++) {
            if (menu.getItem(i).getActionView() instanceof SearchView) search = (SearchView) menu.getItem(i).getActionView();
        }
        assertNotNull("search in the toolbar", search);
        // false sets the query without submitting it, so narrowing follows from typing alone. Only
        // "Festival Food" is left.
        search.setQuery("food", false);
        waitFor("filter", () -> apps.getAdapter().getItemCount() == 1);
        assertEquals("Festival Food", text(list(page, AppAdapter.class, 1), 0, R.id.app_title));
    }
}
