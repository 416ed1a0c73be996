/*
 * Robolectric tests of the list adapters: which view holder each item type gets, what a bound row
 * shows, which events its buttons send, and how rows behave when rebound, pressed, filtered or
 * when their image fails to load. setUp installs fresh default settings and creates a
 * WSFragmentActivity together with a RecyclerView. Rows are built directly through
 * onCreateViewHolder and onBindViewHolder on that RecyclerView, and are never laid out or
 * attached. Items are built from JSON with Gson. filter and awaitImages pump the main looper,
 * because filter results and image loads arrive asynchronously.
 */
package com.ixlelio.wsutils.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.adapter.viewholder.ContentLinkListEntryViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentStripeViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.EmptyViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.HeaderViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.MessageImageViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.MessageViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.PostViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ReplyHeaderViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ReplyViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.SimpleListEntryViewHolder;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.Reply;
import com.ixlelio.wsutils.objects.TimelineObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.Reference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private WSMainActivity mActivity;
    /**
     * Serves only as the parent passed to onCreateViewHolder, with a LinearLayoutManager so layout
     * params can be made.
     */
    private RecyclerView mParent;

    @Before
    public void setUp() {
        // The same fresh WSSettings object is set as the default in both static places before the
        // activity is created, so no test sees settings left by another.
        WSSettings settings = new WSSettings();
        WSSettings.defaultSettings = settings;
        GNTDefaultSettings.setInstance(settings);
        // Only create() runs; the activity is never started or resumed.
        mActivity = Robolectric.buildActivity(WSFragmentActivity.class).create().get();
        mParent = new RecyclerView(mActivity);
        mParent.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /**
     * Id and title are the same string and the subtitle is empty, so content("links", "L") gives
     * {"id":"L","type":"links","title":"L","subtitle":""}. A title containing a quote would make
     * the JSON invalid.
     */
    private static Content content(String type, String title) {
        return json("{\"id\":\"" + title + "\",\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"subtitle\":\"\"}", Content.class);
    }

    /**
     * The object text is parsed into a JsonObject, so "{}" gives an empty object with only the row
     * type set.
     */
    private static TimelineObject timeline(String type, String object) {
        TimelineObject item = new TimelineObject();
        item.setType(type);
        item.setObject(JsonParser.parseString(object).getAsJsonObject());
        return item;
    }

    /**
     * Creates a holder of the view type at the position and binds it; rebinding the same holder to
     * another position simulates a reused row.
     */
    private GNTViewHolder bind(GNTBaseRecyclerViewAdapter adapter, int position) {
        GNTViewHolder holder = adapter.onCreateViewHolder(mParent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * Creates a holder without binding it, only to learn which holder class the position's view
     * type maps to.
     */
    private Class<?> holderClass(GNTBaseRecyclerViewAdapter adapter, int position) {
        return adapter.onCreateViewHolder(mParent, adapter.getItemViewType(position)).getClass();
    }

    /**
     * android.widget.Filter does its work off the main thread and publishes the results on it. The
     * loop therefore idles the main looper up to 200 times, 10 ms apart, until the listener
     * reports that filtering is complete.
     */
    private static void filter(GNTBaseRecyclerViewAdapter adapter, String query) {
        final boolean[] done = {false};
        adapter.getFilter().filter(query, count -> done[0] = true);
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        assertTrue("filter finished", done[0]);
    }

    /** Picasso hands its results over after a delay, so the clock is moved on while waiting. */
    private static void awaitImages(BooleanSupplier done) throws InterruptedException {
        // Each round moves the clock 250 ms, so up to 200 rounds cover 50 s of looper time and at
        // least 4 s of real time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Casts every item to App, so this only works on adapters that hold apps.
     */
    private static List<String> names(GNTBaseRecyclerViewAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(((App) adapter.get(i)).getDisplay_name());
        }
        return names;
    }

    @Test
    public void eachItemGetsTheRowOfItsType() {
        // A style of -1 lets each content type choose its row: "links" gets the link entry row,
        // while "persons" and "game" both get the simple entry row.
        ContentAdapter perItem = new ContentAdapter(mActivity, -1, false);
        perItem.addAll(Arrays.asList(content("links", "L"), content("persons", "Anna"), content("game", "G")));
        assertEquals(ContentLinkListEntryViewHolder.class, holderClass(perItem, 0));
        assertEquals(SimpleListEntryViewHolder.class, holderClass(perItem, 1));
        assertEquals(SimpleListEntryViewHolder.class, holderClass(perItem, 2));
        GNTViewHolder person = bind(perItem, 1);
        assertEquals("Anna", ((TextView) person.itemView.findViewById(R.id.title)).getText().toString());

        // STRIPE_ENTRY forces the stripe row even for "links" content.
        ContentAdapter stripes = new ContentAdapter(mActivity, ContentAdapter.STRIPE_ENTRY, false);
        stripes.add(content("links", "S"));
        assertEquals(ContentStripeViewHolder.class, holderClass(stripes, 0));

        TimelineAdapter timeline = new TimelineAdapter(mActivity, false);
        timeline.addAll(Arrays.asList(timeline("post", "{\"id\":\"1\",\"type\":\"TXT\"}"),
                timeline("content", "{\"id\":\"2\",\"type\":\"event\",\"title\":\"Gig\"}"),
                timeline("content", "{\"id\":\"3\",\"type\":\"header\",\"title\":\"Root\"}"),
                timeline("ad", "{}")));
        // Timeline rows are picked by row type and then by content type: post, event content,
        // header content, and an unknown type "ad", which falls back to an empty row.
        assertEquals(PostViewHolder.class, holderClass(timeline, 0));
        assertEquals(ContentViewHolder.class, holderClass(timeline, 1));
        assertEquals(HeaderViewHolder.class, holderClass(timeline, 2));
        assertEquals(EmptyViewHolder.class, holderClass(timeline, 3));
        // An event's title is shown in the user_name view, not in a title view.
        assertEquals("Gig", ((TextView) bind(timeline, 1).itemView.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Root", ((TextView) bind(timeline, 2).itemView.findViewById(R.id.title)).getText().toString());

        MessageAdapter messages = new MessageAdapter(mActivity, false);
        messages.addAll(Arrays.asList(json("{\"type\":\"PIC\"}", Message.class), json("{\"type\":\"TXT\",\"message\":\"Hi\"}", Message.class)));
        assertEquals(MessageImageViewHolder.class, holderClass(messages, 0));
        assertEquals(MessageViewHolder.class, holderClass(messages, 1));

        // A Message added first becomes the header row and a Reply becomes a reply row.
        ReplyAdapter replies = new ReplyAdapter(mActivity, false, null);
        replies.add(json("{\"type\":\"TXT\",\"color\":\"#123456\"}", Message.class));
        replies.add(json("{\"message\":\"Re\"}", Reply.class));
        assertEquals(ReplyHeaderViewHolder.class, holderClass(replies, 0));
        assertEquals(ReplyViewHolder.class, holderClass(replies, 1));

        PostAdapter posts = new PostAdapter(mActivity, "wsposttimelinewithheader", 1, false);
        posts.add(json("{\"id\":\"9\",\"type\":\"TXT\"}", Post.class));
        // The header content is inserted before the existing post, so position 0 must give the
        // header row.
        posts.add(0, content("header", "Root"));
        assertEquals(HeaderViewHolder.class, holderClass(posts, 0));
    }

    @Test
    public void headerRowSendsFollowAndLikeButNoRowClick() {
        final List<String> events = new ArrayList<>();
        PostAdapter posts = new PostAdapter(mActivity, "wsposttimelinewithheader", 1, false);
        posts.setOnItemClickListener(new GNTBaseRecyclerViewAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                events.add("click " + position);
            }

            @Override
            public void onActionEvent(View view, String id, int action, int position, String text) {
                events.add(id + ":" + action + "@" + position);
            }
        });
        posts.add(content("header", "Root"));

        View header = bind(posts, 0).itemView;
        // Clicking the header row itself must send no event, so only the two button presses are
        // recorded.
        header.performClick();
        header.findViewById(R.id.follow_layout).performClick();
        header.findViewById(R.id.button_like).performClick();
        // The follow button sends action 9 and the like button sends action 8, each with the
        // content id "Root" at position 0, in the order they were pressed.
        assertEquals(Arrays.asList("Root:9@0", "Root:8@0"), events);
    }

    @Test
    public void aReusedRowShowsItsNewItemInFull() {
        // Shared fields for both posts, which differ only in id and type; every post needs a
        // description, an origin and a creation time.
        String post = "\"origin\":\"INT\",\"description\":\"line\",\"created\":\"2020-01-01 10:00:00\"";
        TimelineAdapter timeline = new TimelineAdapter(mActivity, false);
        timeline.addAll(Arrays.asList(timeline("post", "{\"id\":\"1\",\"type\":\"PIC\"," + post + "}"),
                timeline("post", "{\"id\":\"2\",\"type\":\"TXT\"," + post + "}")));
        PostAdapter posts = new PostAdapter(mActivity, "wsposttimeline", 1, false);
        posts.addAll(Arrays.asList(json("{\"id\":\"1\",\"type\":\"PIC\"," + post + "}", Post.class),
                json("{\"id\":\"2\",\"type\":\"TXT\"," + post + "}", Post.class)));
        // Each entry holds an adapter, its text view id and its image layout id, so the same
        // checks run on the timeline and the post adapter.
        for (Object[] rows : new Object[][]{{timeline, R.id.content_text, R.id.content_image_layout},
                {posts, R.id.post_content_text, R.id.post_content_image_layout}}) {
            GNTBaseRecyclerViewAdapter adapter = (GNTBaseRecyclerViewAdapter) rows[0];
            GNTViewHolder row = bind(adapter, 0);
            // After a picture post, the rebound text post must show its text without a line limit
            // (Integer.MAX_VALUE).
            adapter.onBindViewHolder(row, 1);
            assertEquals(Integer.MAX_VALUE, ((TextView) row.itemView.findViewById((int) rows[1])).getMaxLines());
            // After the text post, the rebound picture post must make its image layout visible
            // again.
            adapter.onBindViewHolder(row, 0);
            assertEquals(View.VISIBLE, row.itemView.findViewById((int) rows[2]).getVisibility());
        }

        MessageAdapter messages = new MessageAdapter(mActivity, false);
        messages.addAll(Arrays.asList(json("{\"type\":\"TXT\",\"message\":\"A\",\"color\":\"#123456\",\"created\":\"2020-01-01 10:00:00\"}", Message.class),
                json("{\"type\":\"TXT\",\"message\":\"B\",\"created\":\"2020-01-01 10:00:00\"}", Message.class),
                json("{\"type\":\"TXT\",\"message\":\"C\",\"color\":\"sky\",\"created\":\"2020-01-01 10:00:00\"}", Message.class)));
        GNTViewHolder message = bind(messages, 0);
        // The one row is rebound from A to B, which has no colour, and then to C, which has the
        // colour value "sky"; each time the text must be the new message's.
        for (int i = 1; i < 3; i++) {
            messages.onBindViewHolder(message, i);
            assertEquals(((Message) messages.get(i)).getMessage(), ((TextView) message.itemView.findViewById(R.id.message_text)).getText().toString());
        }
    }

    @Test
    public void aFailedImageDropsOnlyItsOwnPostAndHidesOnlyItsOwnImage() throws Exception {
        final CountDownLatch slow = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, which is then read back into missing.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Requests under /slow block until the latch is released, so picture B fails only
                // after picture A.
                if (exchange.getRequestURI().getPath().startsWith("/slow")) slow.await();
            } catch (InterruptedException ignored) {
            }
            // Every request ends in 404 with a length of -1, meaning no body is sent, so each
            // picture load fails.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // A cached pool gives every request its own thread, so a blocked /slow request does not
        // hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String missing = "http://127.0.0.1:" + server.getAddress().getPort();
        final List<String> failed = new ArrayList<>();
        GNTBaseRecyclerViewAdapter.OnItemEventListener listener = new GNTBaseRecyclerViewAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onActionEvent(View view, String id, int action, int position, String text) {
                // Only action 7 is recorded, which these tests treat as the report that a post's
                // image failed.
                if (action == 7) failed.add(id);
            }
        };
        try {
            // Two grid images fail, one after the other; the text post after them stays.
            PostAdapter grid = new PostAdapter(mActivity, "wspostgrid", 2, false);
            grid.setOnItemClickListener(listener);
            Post text = json("{\"id\":\"C\",\"type\":\"TXT\"}", Post.class);
            grid.addAll(Arrays.asList(json("{\"id\":\"A\",\"type\":\"PIC\",\"content\":\"" + missing + "/a.jpg\"}", Post.class),
                    json("{\"id\":\"B\",\"type\":\"PIC\",\"content\":\"" + missing + "/slow/b.jpg\"}", Post.class), text));
            GNTViewHolder first = bind(grid, 0);
            GNTViewHolder second = bind(grid, 1);
            awaitImages(() -> failed.contains("A"));
            slow.countDown();
            awaitImages(() -> failed.contains("B"));
            // Both failed picture posts must have been removed, leaving just the text post.
            assertEquals(Arrays.asList(text), grid.getAll());

            // A timeline row whose picture failed shows the preview image of the link post it is reused for.
            PostAdapter timeline = new PostAdapter(mActivity, "wsposttimeline", 1, false);
            timeline.setOnItemClickListener(listener);
            String post = ",\"origin\":\"INT\",\"description\":\"d\",\"created\":\"2020-01-01 10:00:00\"}";
            timeline.addAll(Arrays.asList(json("{\"id\":\"P\",\"type\":\"PIC\",\"content\":\"" + missing + "/p.jpg\"" + post, Post.class),
                    json("{\"id\":\"U\",\"type\":\"URL\",\"content\":\"" + missing + "/u.jpg\",\"content_url\":\"http://site.example/page\"" + post, Post.class)));
            GNTViewHolder row = bind(timeline, 0);
            awaitImages(() -> failed.contains("P"));
            // The row whose picture failed is rebound to a link post, and its preview image must
            // be visible again.
            timeline.onBindViewHolder(row, 1);
            assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.post_image).getVisibility());
            // Picasso holds the image views weakly; the rows must live until their loads end.
            Reference.reachabilityFence(first);
            Reference.reachabilityFence(second);
        } finally {
            // The latch is released here too, so a handler still waiting on /slow can finish when
            // a check above fails; stop(0) then shuts the server down without waiting.
            slow.countDown();
            server.stop(0);
        }
    }

    @Test
    public void aPressedImageRowComesBackWhenReleasedOrCancelled() {
        MessageAdapter messages = new MessageAdapter(mActivity, false);
        messages.add(json("{\"type\":\"PIC\",\"created\":\"2020-01-01 10:00:00\"}", Message.class));
        GNTViewHolder row = bind(messages, 0);
        // The same row goes through both endings in turn, so the first release must fully restore
        // it before the second press.
        for (int end : new int[]{MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state;
            // everything but the action is zero here.
            row.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            // While it is pressed, the row must not be recycled and its vote buttons are hidden.
            assertFalse(row.isRecyclable());
            assertEquals(View.GONE, row.itemView.findViewById(R.id.vote_layout).getVisibility());
            row.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, end, 0, 0, 0));
            // Release or cancel must make the row recyclable again, reset its minimum height to 0
            // and show the vote buttons.
            assertTrue(row.isRecyclable());
            assertEquals(0, row.itemView.getMinimumHeight());
            assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.vote_layout).getVisibility());
        }
    }

    @Test
    public void searchFiltersTheFullListEachTime() throws Exception {
        AppAdapter apps = new AppAdapter(mActivity, false, null);
        apps.addAll(Arrays.asList(json("{\"display_name\":\"Festival Kids\"}", App.class),
                json("{\"display_name\":\"Festival Food\"}", App.class), json("{\"display_name\":\"Demo\"}", App.class)));

        // Matching ignores case, so "FOOD" finds "Festival Food", and an empty query brings back
        // all three apps.
        filter(apps, "FOOD");
        assertEquals(Arrays.asList("Festival Food"), names(apps));
        filter(apps, "fest");
        assertEquals(Arrays.asList("Festival Kids", "Festival Food"), names(apps));
        filter(apps, "");
        assertEquals(3, apps.getItemCount());

        filter(apps, "kids");
        // Clears the list while a "kids" filter is active, then adds a new app.
        apps.clear();
        apps.add(json("{\"display_name\":\"New\"}", App.class));
        // An empty query must then give only the new app, not the apps from before clear.
        filter(apps, "");
        assertEquals(Arrays.asList("New"), names(apps));

        PostAdapter posts = new PostAdapter(mActivity, "wsposttimeline", 1, false);
        posts.add(json("{\"id\":\"9\",\"type\":\"TXT\"}", Post.class));
        // A post adapter keeps its post even with a query that matches nothing.
        filter(posts, "nothing");
        assertEquals(1, posts.getItemCount());
    }

    @Test
    public void listOperationsKeepOrderAndGuardTheRange() {
        ContentAdapter adapter = new ContentAdapter(mActivity, -1, false);
        // get on a position outside the list returns null instead of throwing.
        assertNull(adapter.get(0));
        Content a = content("links", "A");
        Content b = content("links", "B");
        adapter.add(a);
        // add with an index inserts before the existing item, so b comes first.
        adapter.add(0, b);
        assertEquals(Arrays.asList(b, a), adapter.getAll());
        assertEquals("B", adapter.get(0).getTitle());
        assertEquals(1, adapter.indexOf(a));
        // remove(0) takes out b, leaving only a.
        adapter.remove(0);
        assertFalse(adapter.contains(b));
        assertEquals(1, adapter.getItemCount());
    }
}
