package com.ixlelio.wsutils.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private WSMainActivity mActivity;
    private RecyclerView mParent;

    @Before
    public void setUp() {
        WSSettings settings = new WSSettings();
        WSSettings.defaultSettings = settings;
        GNTDefaultSettings.setInstance(settings);
        mActivity = Robolectric.buildActivity(WSFragmentActivity.class).create().get();
        mParent = new RecyclerView(mActivity);
        mParent.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    private static Content content(String type, String title) {
        return json("{\"id\":\"" + title + "\",\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"subtitle\":\"\"}", Content.class);
    }

    private static TimelineObject timeline(String type, String object) {
        TimelineObject item = new TimelineObject();
        item.setType(type);
        item.setObject(JsonParser.parseString(object).getAsJsonObject());
        return item;
    }

    private GNTViewHolder bind(GNTBaseRecyclerViewAdapter adapter, int position) {
        GNTViewHolder holder = adapter.onCreateViewHolder(mParent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private Class<?> holderClass(GNTBaseRecyclerViewAdapter adapter, int position) {
        return adapter.onCreateViewHolder(mParent, adapter.getItemViewType(position)).getClass();
    }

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

    private static List<String> names(GNTBaseRecyclerViewAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(((App) adapter.get(i)).getDisplay_name());
        }
        return names;
    }

    @Test
    public void eachItemGetsTheRowOfItsType() {
        ContentAdapter perItem = new ContentAdapter(mActivity, -1, false);
        perItem.addAll(Arrays.asList(content("links", "L"), content("persons", "Anna"), content("game", "G")));
        assertEquals(ContentLinkListEntryViewHolder.class, holderClass(perItem, 0));
        assertEquals(SimpleListEntryViewHolder.class, holderClass(perItem, 1));
        assertEquals(SimpleListEntryViewHolder.class, holderClass(perItem, 2));
        GNTViewHolder person = bind(perItem, 1);
        assertEquals("Anna", ((TextView) person.itemView.findViewById(R.id.title)).getText().toString());

        ContentAdapter stripes = new ContentAdapter(mActivity, ContentAdapter.STRIPE_ENTRY, false);
        stripes.add(content("links", "S"));
        assertEquals(ContentStripeViewHolder.class, holderClass(stripes, 0));

        TimelineAdapter timeline = new TimelineAdapter(mActivity, false);
        timeline.addAll(Arrays.asList(timeline("post", "{\"id\":\"1\",\"type\":\"TXT\"}"),
                timeline("content", "{\"id\":\"2\",\"type\":\"event\",\"title\":\"Gig\"}"),
                timeline("content", "{\"id\":\"3\",\"type\":\"header\",\"title\":\"Root\"}"),
                timeline("ad", "{}")));
        assertEquals(PostViewHolder.class, holderClass(timeline, 0));
        assertEquals(ContentViewHolder.class, holderClass(timeline, 1));
        assertEquals(HeaderViewHolder.class, holderClass(timeline, 2));
        assertEquals(EmptyViewHolder.class, holderClass(timeline, 3));
        assertEquals("Gig", ((TextView) bind(timeline, 1).itemView.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Root", ((TextView) bind(timeline, 2).itemView.findViewById(R.id.title)).getText().toString());

        MessageAdapter messages = new MessageAdapter(mActivity, false);
        messages.addAll(Arrays.asList(json("{\"type\":\"PIC\"}", Message.class), json("{\"type\":\"TXT\",\"message\":\"Hi\"}", Message.class)));
        assertEquals(MessageImageViewHolder.class, holderClass(messages, 0));
        assertEquals(MessageViewHolder.class, holderClass(messages, 1));

        ReplyAdapter replies = new ReplyAdapter(mActivity, false, null);
        replies.add(json("{\"type\":\"TXT\",\"color\":\"#123456\"}", Message.class));
        replies.add(json("{\"message\":\"Re\"}", Reply.class));
        assertEquals(ReplyHeaderViewHolder.class, holderClass(replies, 0));
        assertEquals(ReplyViewHolder.class, holderClass(replies, 1));

        PostAdapter posts = new PostAdapter(mActivity, "wsposttimelinewithheader", 1, false);
        posts.add(json("{\"id\":\"9\",\"type\":\"TXT\"}", Post.class));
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
        header.performClick();
        header.findViewById(R.id.follow_layout).performClick();
        header.findViewById(R.id.button_like).performClick();
        assertEquals(Arrays.asList("Root:9@0", "Root:8@0"), events);
    }

    @Test
    public void searchFiltersTheFullListEachTime() throws Exception {
        AppAdapter apps = new AppAdapter(mActivity, false, null);
        apps.addAll(Arrays.asList(json("{\"display_name\":\"Festival Kids\"}", App.class),
                json("{\"display_name\":\"Festival Food\"}", App.class), json("{\"display_name\":\"Demo\"}", App.class)));

        filter(apps, "FOOD");
        assertEquals(Arrays.asList("Festival Food"), names(apps));
        filter(apps, "fest");
        assertEquals(Arrays.asList("Festival Kids", "Festival Food"), names(apps));
        filter(apps, "");
        assertEquals(3, apps.getItemCount());

        filter(apps, "kids");
        apps.clear();
        apps.add(json("{\"display_name\":\"New\"}", App.class));
        filter(apps, "");
        assertEquals(Arrays.asList("New"), names(apps));

        PostAdapter posts = new PostAdapter(mActivity, "wsposttimeline", 1, false);
        posts.add(json("{\"id\":\"9\",\"type\":\"TXT\"}", Post.class));
        filter(posts, "nothing");
        assertEquals(1, posts.getItemCount());
    }

    @Test
    public void listOperationsKeepOrderAndGuardTheRange() {
        ContentAdapter adapter = new ContentAdapter(mActivity, -1, false);
        assertNull(adapter.get(0));
        Content a = content("links", "A");
        Content b = content("links", "B");
        adapter.add(a);
        adapter.add(0, b);
        assertEquals(Arrays.asList(b, a), adapter.getAll());
        assertEquals("B", adapter.get(0).getTitle());
        assertEquals(1, adapter.indexOf(a));
        adapter.remove(0);
        assertFalse(adapter.contains(b));
        assertEquals(1, adapter.getItemCount());
    }
}
