/*
 * Tests that run WorldShakingSDK and Session calls against the object from Backend.shared() and
 * check both the answers and the records that backend keeps. Before each test, setUp clears the
 * SDK and Session singletons by reflection and builds a new activity, so every test gets its own
 * SDK for app id "1". Each SDK call is handed a Call recorder. finish then pumps the main looper
 * until the recorder reports an answer, and await also requires that no error came back. Tests
 * that change user state (likes, follows, messages, uploads) call login first, and the option maps
 * are built by the options helper.
 */
package com.ixlelio.wsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.billing.Purchase;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Channels;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.MessageReplies;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.PostsList;
import com.ixlelio.wsutils.objects.TimelineObject;
import com.ixlelio.wsutils.objects.TimelineObjectsList;
import com.ixlelio.wsutils.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wsbackend.Backend;

/**
 * The client's own calls against the backend replacement, one feature each.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldShakingSDKBackendTest {

    /**
     * Tests read the backend's base URL and its stored records from this to check what a call
     * produced on the server side.
     */
    private Backend mBackend;
    private Activity mActivity;
    /**
     * A new instance for every test, because setUp clears the singleton field before calling
     * getInstance.
     */
    private WorldShakingSDK mSDK;

    /** Records the answer of an SDK call; ScreensTest uses it too. */
    public static class Call<T> implements GNTRequestUtils.GNTRequestCallback<T>, WorldShakingSDK.InteractionCallback {
        /**
         * Typed as Object so that one field can hold both the T results and the Interaction
         * results; callers cast it back.
         */
        public Object value;
        public Throwable error;
        /**
         * volatile because the answer may be written on another thread, while the polling loop in
         * finish reads it.
         */
        public volatile boolean done;

        /**
         * This overload and the Interaction one are both needed because Call serves as both
         * callback types; each stores the result and marks the call done.
         */
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        public void onSuccess(Interaction result) {
            value = result;
            done = true;
        }

        /**
         * An error also marks the call done, so finish stops waiting and leaves the error for the
         * caller to check.
         */
        public void onError(Throwable e) {
            error = e;
            done = true;
        }
    }

    /**
     * Sets the static field mInstance of the given class to null, so the next getInstance builds a
     * fresh object. A class without that field makes getDeclaredField throw and fails the test in
     * setUp.
     */
    private static void reset(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        mBackend = Backend.shared();
        // Both singletons are cleared before the activity is built, so the getInstance call below
        // binds to this test's activity and not to state left by an earlier test.
        reset(WorldShakingSDK.class);
        reset(Session.class);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mSDK = WorldShakingSDK.getInstance(mActivity, "1");
    }

    /**
     * Idles the main looper up to 500 times with 10 ms sleeps, which is at least 5 s of real time.
     * Idling runs callbacks that were posted to the main thread, such as Volley's response
     * delivery. The call is returned as Call<Object> so callers can read value and error whatever
     * T was.
     */
    private static Call<Object> finish(Call<?> call) throws InterruptedException {
        for (int i = 0; i < 500 && !call.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", call.done);
        @SuppressWarnings("unchecked") Call<Object> c = (Call<Object>) call;
        return c;
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(Call<T> call) throws InterruptedException {
        Call<Object> c = finish(call);
        // The error's string is used as the failure message, so a failed call shows its cause
        // instead of just "expected null".
        assertNull(String.valueOf(c.error), c.error);
        // An unchecked cast, so a wrong T only fails later at the caller, as a ClassCastException.
        return (T) c.value;
    }

    /**
     * Logs in with the demo account through the Session singleton, waits for its callback and
     * requires a non-null session. Calls that need a user depend on this.
     */
    private void login() throws InterruptedException {
        Call<Session> call = new Call<>();
        Session.getInstance(mActivity, call::onSuccess, "test-client", "test-secret")
                .loginUser(null, "demo@example.com", "demo1234");
        assertNotNull(await(call));
    }

    /**
     * Reads the arguments as alternating key and value, so options("id", "5601") gives {id=5601}.
     * An odd count throws at pairs[i + 1], and null values are stored as given.
     */
    private static ArrayMap<String, String> options(String... pairs) {
        ArrayMap<String, String> options = new ArrayMap<>();
        for (int i = 0; i < pairs.length; i += 2) options.put(pairs[i], pairs[i + 1]);
        return options;
    }

    private Content content(String id) throws InterruptedException {
        Call<Content> call = new Call<>();
        mSDK.getContent(options("id", id), call, null);
        return await(call);
    }

    /**
     * Reads one container's posts with no query and featured set to "0".
     */
    private PostsList posts(String container) throws InterruptedException {
        Call<PostsList> call = new Call<>();
        mSDK.getPosts(options("container_id", container, "q", null, "featured", "0"), call);
        return await(call);
    }

    private List<String> ids(PostsList list) {
        List<String> ids = new ArrayList<>();
        for (Post post : list.getPosts()) ids.add(post.getId());
        return ids;
    }

    private static String tail(String pagingUrl) {
        return pagingUrl.split("com/")[1];
    }

    /**
     * Pulls a channel with its messages included and an empty colors option.
     */
    private Channel channel(String name) throws InterruptedException {
        Call<Channel> call = new Call<>();
        mSDK.pullChannel(name, options("includemessages", "true", "colors", ""), call);
        return await(call);
    }

    @Test
    public void settingsLoadFromTheConfigUrlWithEveryPageType() throws Exception {
        // Fetches the raw configuration JSON with a plain Volley StringRequest instead of an SDK
        // call, then parses it with Gson into WSSettings.
        final Call<String> call = new Call<>();
        WSSettings request = new WSSettings(mActivity, "1");
        GNTRequestUtils.getInstance(mActivity).addToRequestQueue(
                new StringRequest(Request.Method.GET, request.getConfigURL(), call::onSuccess, call::onError));
        WSSettings settings = new Gson().fromJson(await(call), WSSettings.class);

        assertEquals("1", settings.getId());
        assertFalse(settings.getVirtual_user_key().isEmpty());
        assertTrue(settings.getForgot_link().startsWith(mBackend.getBaseUrl()));
        Set<String> pageTypes = new HashSet<>();
        for (WSSettings.WSMenu entry : settings.getMenus().getMain()) pageTypes.add(entry.getSettings().getPagetype());
        // String.matches needs the whole type to match, so only these three exact page types may
        // be missing from the main menu; every other known type must appear there.
        for (String type : WSSettings.WSContentPageType.getTypes()) {
            if (!type.matches("wspremiumentry|wscontentlist|wsorderedlist")) assertTrue(type, pageTypes.contains(type));
        }
    }

    @Test
    public void settingUrlIsTheConfigUrlAndTheForgotLinkHoldsTheAppIdOnce() throws Exception {
        WSSettings request = new WSSettings(mActivity, "1");
        // For app "1" the settings URL must equal the config URL, and the forgot link must be the
        // default link with "1" appended exactly once.
        assertEquals(request.getConfigURL(), request.getSettingURL("1", mActivity));
        assertEquals(new WSSettings().getForgot_link() + "1", request.getForgot_link());
    }

    @Test
    public void aFailedReadAnswersOnceAndOnlyFromItsOwnCache() throws Exception {
        Call<Post> post = new Call<>();
        mSDK.getPost(options("id", "103"), post);
        assertEquals("Read the guide", ((Post) await(post)).getDescription());
        Call<Post> missingPost = new Call<>();
        // A post that doesn't exist must end in an error with no value.
        mSDK.getPost(options("id", "999"), missingPost);
        assertNotNull(finish(missingPost).error);
        assertNull(missingPost.value);

        assertEquals("Anna Alto", content("5601").getTitle());
        Call<Content> missing = new Call<>();
        // A content read for an unknown id instead answers with the content that was read last,
        // 5601, so its title is still "Anna Alto".
        mSDK.getContent(options("id", "999"), missing, null);
        assertEquals("Anna Alto", ((Content) await(missing)).getTitle());
    }

    @Test
    public void contentReadsGiveItemGroupAndPool() throws Exception {
        Content person = content("5601");
        assertEquals("Anna Alto", person.getTitle());
        assertTrue(person.getImage().startsWith(mBackend.getBaseUrl() + "img/"));

        Call<Content> group = new Call<>();
        // Group 6200 has 2 audio streams and pool 7000 has 4 persons.
        mSDK.getContentGroups(options("id", "6200", "type", "audiostreams"), group, "audiostreams");
        assertEquals(2, await(group).getSubcontent().size());

        Call<Content> pool = new Call<>();
        mSDK.getContentPool(options("id", "7000", "type", "persons"), pool);
        assertEquals(4, await(pool).getSubcontent().size());
    }

    @Test
    public void likesOfContentAndPostsChangeTheCountAndToggleBack() throws Exception {
        login();
        // content keeps its counts from before the like, so the like must give num_likes + 1 and
        // the later dislike must give num_likes again.
        Content content = content("5602");
        Call<Interaction> like = new Call<>();
        content.like(mSDK, like);
        assertEquals(content.getNum_likes() + 1, ((Interaction) await(like)).getCount());
        // The read after the like must show it as liked.
        assertEquals(1, content("5602").isLiked());
        Call<Interaction> unlike = new Call<>();
        content.dislike(mSDK, unlike);
        assertEquals(content.getNum_likes(), ((Interaction) await(unlike)).getCount());

        // The same like and unlike round trip is repeated on the first post of container 301.
        Post post = posts("301").getPosts().get(0);
        Call<Interaction> postLike = new Call<>();
        post.like(mSDK, postLike);
        assertEquals(post.getNum_likes() + 1, ((Interaction) await(postLike)).getCount());
        assertEquals(1, posts("301").getPosts().get(0).getLiked());
        Call<Interaction> postUnlike = new Call<>();
        post.dislike(mSDK, postUnlike);
        assertEquals(post.getNum_likes(), ((Interaction) await(postUnlike)).getCount());
    }

    @Test
    public void followingAnAppsRootContentShowsInTheAppsList() throws Exception {
        login();
        Content root = content("5020");
        Call<Interaction> follow = new Call<>();
        root.follow(mSDK, follow);
        // Following the root content of app 5020 raises its follow count by one.
        assertEquals(root.getNum_follows() + 1, ((Interaction) await(follow)).getCount());

        Call<ArrayList<App>> apps = new Call<>();
        mSDK.getApps(options("parent_app_id", "1"), apps);
        App food = null;
        // food stays null if no app has root content 5020, and the assertion below then fails with
        // a NullPointerException.
        for (App app : await(apps)) if (app.getRootcontent_id() == 5020) food = app;
        assertTrue(food.isFollowing());

        Call<Interaction> unfollow = new Call<>();
        root.unfollow(mSDK, unfollow);
        // Unfollowing returns the count to its value from before the follow.
        assertEquals(root.getNum_follows(), ((Interaction) await(unfollow)).getCount());
    }

    @Test
    public void votingCountsOnceAUser() throws Exception {
        login();
        Content song = content("5711");
        Call<Interaction> vote = new Call<>();
        song.getVoting().vote(mSDK, vote);
        // The count after the first vote is kept, and a second vote by the same user must return
        // the same number.
        int count = ((Interaction) await(vote)).getCount();
        assertEquals(1, content("5711").getVoting().getVoted());
        Call<Interaction> again = new Call<>();
        song.getVoting().vote(mSDK, again);
        assertEquals(count, ((Interaction) await(again)).getCount());
    }

    @Test
    public void postedMessageAndReplyAreReadBack() throws Exception {
        login();
        Call<String> send = new Call<>();
        // Sends a coloured message with non-ASCII text and no parent key; an answer containing
        // "error" counts as a failure.
        mSDK.sendMessage("music", "#F4511E", "Test message äö", "", send);
        assertFalse(((String) await(send)).contains("error"));
        // The first message of the channel is taken to be the newest one.
        Message message = channel("music").getObjects().get(0);
        assertEquals("Test message äö", message.getMessage());

        Call<String> reply = new Call<>();
        // Passing the message key as the last argument makes this a reply to that message.
        mSDK.sendMessage("music", "", "Test reply", message.getMessageKey(), reply);
        await(reply);
        Call<MessageReplies> thread = new Call<>();
        mSDK.pullMessage(options("includemessages", "true"), "music", message.getMessageKey(), thread);
        MessageReplies replies = await(thread);
        // The parent must count one reply, and that reply must be the text just sent.
        assertEquals(1, replies.getMessage().getReplies());
        assertEquals("Test reply", replies.getReplies().get(0).getMessage());
    }

    @Test
    public void messageVotesChangeTheScore() throws Exception {
        login();
        Message message = channel("lobby").getObjects().get(0);
        Call<Interaction> up = new Call<>();
        message.voteUp(mSDK, up);
        // Both expectations use message's score from before the votes, so after the up vote the
        // down vote must move the score by two, to score - 1.
        assertEquals(message.getScore() + 1, ((Interaction) await(up)).getCount());
        Call<Interaction> down = new Call<>();
        message.voteDown(mSDK, down);
        assertEquals(message.getScore() - 1, ((Interaction) await(down)).getCount());
        // A fresh read must show the user's own vote as -1.
        assertEquals(-1, channel("lobby").getObjects().get(0).getVote());
    }

    @Test
    public void flaggedMessageKeepsItsReasonAndLeavesTheChannel() throws Exception {
        login();
        Call<String> send = new Call<>();
        // Sends a new message first, so the test flags its own message rather than one other tests
        // read.
        mSDK.sendMessage("lobby", "", "Spam to flag", "", send);
        await(send);
        Message message = channel("lobby").getObjects().get(0);
        Call<String> flag = new Call<>();
        message.flagMessage(mSDK, "spam", flag);
        assertFalse(((String) await(flag)).contains("error"));

        List<Map<String, String>> flags = mBackend.records("flags");
        // The flag reason is checked in the backend's newest "flags" record.
        assertEquals("spam", flags.get(flags.size() - 1).get("reason"));
        // After flagging, the channel's first message must be a different one.
        assertFalse(message.getId().equals(channel("lobby").getObjects().get(0).getId()));
    }

    @Test
    public void postsPageBackAndAnUploadArrivesByPolling() throws Exception {
        login();
        PostsList first = posts("300");
        Call<PostsList> older = new Call<>();
        // The "before" paging link of the first page must give older posts, none of which were on
        // the first page.
        mSDK.postPolling(tail(first.getPaging().get("before")), older);
        List<String> olderIds = ids(await(older));
        assertFalse(olderIds.isEmpty());
        for (String id : olderIds) assertFalse(ids(first).contains(id));

        // The progress is kept in an array so the lambda can change it; it must reach 100 once the
        // upload ends.
        final int[] progress = {0};
        Call<String> upload = new Call<>();
        mSDK.uploadImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                options("foraction", "produce", "container_id", "300", "description", "Uploaded", "content_name", ""),
                upload, (bytes, percent) -> progress[0] = percent);
        await(upload);
        assertEquals(100, progress[0]);

        Call<PostsList> newer = new Call<>();
        // The "since" link of the page read before the upload must now give the uploaded picture
        // as its first post.
        mSDK.postPolling(tail(first.getPaging().get("since")), newer);
        Post uploaded = ((PostsList) await(newer)).getPosts().get(0);
        assertEquals("PIC", uploaded.getType());
        assertEquals("Uploaded", uploaded.getDescription());
        assertTrue(uploaded.getContent().startsWith(mBackend.getBaseUrl()));
    }

    @Test
    public void flaggedAndBlacklistedPostsAreHidden() throws Exception {
        login();
        Call<String> question = new Call<>();
        // Asks a question in container 303, which then becomes that container's first post.
        mSDK.sendQuestion("303", "Anna", "Flag me", question);
        await(question);
        Post post = posts("303").getPosts().get(0);
        assertEquals("Flag me", post.getDescription());
        Call<Interaction> flag = new Call<>();
        post.flag(mSDK, flag);
        await(flag);
        // A post the user has flagged must no longer be listed.
        assertFalse(ids(posts("303")).contains(post.getId()));

        Call<Post> moderate = new Call<>();
        // Blacklists post 140 through moderation, after which reading it must fail.
        mSDK.updateBoardPostStatus(options("foraction", "moderate", "blacklisted", "1"), "140", moderate);
        await(moderate);
        Call<Post> read = new Call<>();
        mSDK.getPost(options("id", "140"), read);
        assertNotNull(finish(read).error);
        Call<Post> approve = new Call<>();
        // Clears the blacklist flag again, so post 140 can be read again afterwards.
        mSDK.updateBoardPostStatus(options("foraction", "moderate", "blacklisted", "0"), "140", approve);
        await(approve);
    }

    @Test
    public void timelineAppsChannelsAndLinksAreRead() throws Exception {
        Call<TimelineObjectsList> timeline = new Call<>();
        // Featured timeline rows must include both "post" and "content" types.
        mSDK.getTimeline(options("featured", "1"), timeline);
        Set<String> types = new HashSet<>();
        for (TimelineObject row : ((TimelineObjectsList) await(timeline)).getObjects()) types.add(row.getType());
        assertTrue(types.contains("post") && types.contains("content"));

        Call<Channels> channels = new Call<>();
        mSDK.pullChannels(options(), "main", channels);
        assertEquals(2, ((Channels) await(channels)).getObjects().size());

        Call<String> resolved = new Call<>();
        // Resolving base URL + "app2" must give a JSON string whose first field is the type "app".
        mSDK.resolveURL(options("url", mBackend.getBaseUrl() + "app2"), resolved);
        assertTrue(((String) await(resolved)).startsWith("{\"type\":\"app\""));
    }

    @Test
    public void pushKeyPremiumAndImageErrorsAreStored() throws Exception {
        login();
        Call<String> push = new Call<>();
        mSDK.updateGCM(options(), options("app_id", "1", "push_device", "AND", "push_key", "fcm-test-key"), push);
        await(push);
        Call<String> premium = new Call<>();
        // The purchase JSON carries productId, which the backend must store as the sku of the
        // premium record.
        mSDK.postPremiumContent(new Purchase("inapp", "{\"productId\":\"song_deep_down\",\"orderId\":\"o1\"}", "sig"),
                options(), premium);
        await(premium);
        Call<String> imageError = new Call<>();
        mSDK.flagImageLoadingError("103", imageError);
        await(imageError);

        // Each call is checked through the newest backend record of its kind.
        assertEquals("fcm-test-key", last("pushkeys").get("push_key"));
        assertEquals("song_deep_down", last("premium").get("sku"));
        assertEquals("103", last("imageerrors").get("post_id"));
    }

    /**
     * Returns the newest record of a kind; an empty list makes get(-1) throw and fails the test.
     */
    private Map<String, String> last(String kind) {
        List<Map<String, String>> records = mBackend.records(kind);
        return records.get(records.size() - 1);
    }

    @Test
    public void anUnknownTokenIsRefused() throws Exception {
        // Creates the Session with no callback and without logging in, then replaces the stored
        // access token, so the like below is sent with a token the backend does not know.
        Session.getInstance(mActivity, null, "test-client", "test-secret");
        GNTBaseUtils.getDefaultSharedPreferences(mActivity).edit().putString(WSGlobals.ACCESS_TOKEN, "bogus").commit();
        Call<Interaction> like = new Call<>();
        // A Content holding only an id is enough to send a like, and the call must end in an
        // error.
        new Gson().fromJson("{\"id\":\"5601\"}", Content.class).like(mSDK, like);
        assertNotNull(finish(like).error);
    }
}
