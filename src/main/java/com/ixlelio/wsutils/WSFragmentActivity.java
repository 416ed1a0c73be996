/*
 * Hosts one full-screen fragment per launch, chosen by an int "type" extra. Each static launcher
 * packs its arguments into intent extras, mostly as Gson JSON strings, sets "type", starts this
 * activity for a result and picks a slide or fade animation. onCreate reads "type", decodes the
 * matching extras back into objects in a switch, builds the fragment, sets the toolbar title and
 * swaps the fragment into the frame layout. Back presses reach the hosted fragment before the
 * activity closes, and a not-logged-in fragment callback closes the screen with a result the
 * caller can inspect. In kiosk mode the screen stays on and system dialogs are dismissed whenever
 * the window loses focus.
 */
package com.ixlelio.wsutils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.IabResult;
import com.ixlelio.wsutils.fragments.WSAlbumFragment;
import com.ixlelio.wsutils.fragments.WSBoardsFragment;
import com.ixlelio.wsutils.fragments.WSChannelFragment;
import com.ixlelio.wsutils.fragments.WSChatFragment;
import com.ixlelio.wsutils.fragments.WSContentFragment;
import com.ixlelio.wsutils.fragments.WSContentListFragment;
import com.ixlelio.wsutils.fragments.WSEventFragment;
import com.ixlelio.wsutils.fragments.WSEventStripeFragment;
import com.ixlelio.wsutils.fragments.WSGamelineFragment;
import com.ixlelio.wsutils.fragments.WSImageFragment;
import com.ixlelio.wsutils.fragments.WSLocationFragment;
import com.ixlelio.wsutils.fragments.WSMessageFragment;
import com.ixlelio.wsutils.fragments.WSProductSwipeFragment;
import com.ixlelio.wsutils.fragments.WSQuestionFragment;
import com.ixlelio.wsutils.fragments.WSSingleAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSSongFragment;
import com.ixlelio.wsutils.fragments.WSSpeakerFeedback;
import com.ixlelio.wsutils.fragments.WSWebFragment;
import com.ixlelio.wsutils.fragments.WSWriteMessageFragment;
import com.ixlelio.wsutils.helper.FragmentHelper;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Message;

/**
 * Activity hosting a single fragment, chosen by the "type" extra of the launching intent.
 */
public class WSFragmentActivity extends WSMainActivity
{
    /**
     * Assigned only when a fragment was built, just before the replace transaction in onCreate.
     */
    private FragmentManager mFragmentManager;
    /**
     * The single hosted fragment, set by the switch in onCreate. It stays null when no branch
     * builds one, and onBackPressed relies on its catch block to get past that case.
     */
    private WSFragment mFragment;
    /**
     * SDK singleton handed to most fragment factories. It is read once in onCreate and stays null
     * if getInstance throws.
     */
    private WorldShakingSDK mSDK;
    /**
     * Cached right after setSupportActionBar in onCreate so setActionBarTitle can set titles
     * without looking the bar up again.
     */
    private ActionBar mActionBar;

    /**
     * Each type value is used both as the intent's "type" extra and, in most launchers, as the
     * request code, so values must stay distinct.
     */
    private int mType;
    /**
     * Each constant selects one branch of the switch in onCreate, so a new screen needs both a
     * launcher that writes the value and a matching case there.
     */
    public static final int PLAYER = 0;
    public static final int IMAGE = 1;
    public static final int EVENT = 2;
    public static final int CONTENT_LIST = 3;
    public static final int FRAGMENT = 4;
    public static final int PERSON = 5;
    public static final int HTML = 6;
    public static final int SONG = 7;
    public static final int ALBUM = 8;
    public static final int EVENT_LIST = 9;
    public static final int CHAT = 10;
    public static final int EVENT_2 = 11;
    public static final int GAME = 12;
    public static final int LOCATION = 13;
    public static final int HTML_URL = 14;
    public static final int LOCATION_ID = 15;
    public static final int BOARDS_LIST = 16;
    public static final int GRID_VIEW = 17;
    public static final int VIDEOSTREAMS = 18;
    public static final int VIDEOSTREAM_LIST = 19;
    public static final int CHANNEL = 20;
    public static final int MESSAGE = 21;
    public static final int MESSAGE_WRITER = 22;
    public static final int QUESTION = 23;
    public static final int PRODUCT_SWIPE_LIST = 24;
    public static final int SPEAKER_FEEDBACK = 25;
    public static final int NOTIFY_MESSAGE = 26;
    public static final int POST_ACTIVITY = 101;

    /**
     * The menu entry travels as JSON under "menu_entry". onCreate decodes it back into a
     * WSSettings.WSMenu, takes the title from its settings and lets FragmentHelper choose the
     * fragment.
     */
    public static void launchFragment(AppCompatActivity activity, WSSettings.WSMenu menu_entry){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("menu_entry", new Gson().toJson(menu_entry));
        intent.putExtra("type", FRAGMENT);
        activity.startActivityForResult(intent, FRAGMENT);
        // The transition override is called straight after starting the activity so that it
        // applies to this launch.
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The content goes as JSON together with a "foreground" flag. onCreate sends the PLAYER type
     * through getPlayerFragment, which reads "content_id" first and then "content".
     */
    public static void launchPlayer(AppCompatActivity activity, Content content, boolean start_foreground){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("foreground", start_foreground);
        intent.putExtra("type", PLAYER);
        activity.startActivityForResult(intent, PLAYER);

        // Fades in, unlike the other launchers here, which slide in from the bottom.
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

    }

    /**
     * Uses EVENT_2 rather than EVENT, so onCreate builds a WSEventStripeFragment from the content
     * and its id.
     */
    public static void launchEventDetail(AppCompatActivity activity, Content content){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", EVENT_2);
        activity.startActivityForResult(intent, EVENT_2);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * onCreate turns GAME into a WSGamelineFragment built from the content and the content's id.
     */
    public static void launchGameDetail(AppCompatActivity activity, Content content){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", GAME);
        activity.startActivityForResult(intent, GAME);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The PERSON type is shown by WSContentFragment in onCreate.
     */
    public static void launchPersonDetail(AppCompatActivity activity, Content content){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", PERSON);
        activity.startActivityForResult(intent, PERSON);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Sends the whole Content as JSON. onCreate takes this path only when neither "channel_id" nor
     * "content_id" is present in the intent.
     */
    public static void launchChat(AppCompatActivity activity, Content content){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", CHAT);
        activity.startActivityForResult(intent, CHAT);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Writes the id under exactly one key. For example, launchChat(activity, "42", false) stores
     * "channel_id" = "42", and onCreate then calls WSChatFragment.newInstance(mSDK, "42", false,
     * false).
     */
    public static void launchChat(AppCompatActivity activity, String id, boolean isContent){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("type", CHAT);

        if (isContent) {
            intent.putExtra("content_id", id);
        } else {
            intent.putExtra("channel_id", id);
        }
        activity.startActivityForResult(intent, CHAT);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Shared-element launch: the tapped view is given the transition name "transition_" plus the
     * content id, so an id of "17" yields "transition_17". The scene transition matches shared
     * views by that name.
     */
    public static void launchSongDetail(AppCompatActivity activity, View transitionView, Content content){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", SONG);
        String id = "transition_" + content.getId();

        // Scene transitions need API 16 (Jelly Bean), so older devices get a plain slide-in
        // instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivityForResult(intent, PLAYER);
            activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        } else {
            ViewCompat.setTransitionName(transitionView, id);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    transitionView,
                    id);
            activity.startActivityForResult(intent, SONG, options.toBundle());
        }
    }

    /**
     * Follows the song launcher, but also falls back when transitionView is null. In that fallback
     * the activity is started with startActivity, so the caller gets no activity result.
     */
    public static void launchAlbumDetail(AppCompatActivity activity, View transitionView, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", ALBUM);

        // Same naming scheme as the song launcher, for example "transition_5" for content id "5".
        String id = "transition_" + content.getId();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || transitionView == null) {
            //Version is prior to Jelly Bean or there is no view to animate
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        } else {
            ViewCompat.setTransitionName(transitionView, id);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    transitionView,
                    id);
            activity.startActivityForResult(intent, ALBUM, options.toBundle());
        }
    }

    /**
     * onCreate titles the action bar from the content and shows it in a WSContentListFragment with
     * the default entry layout.
     */
    public static void launchContentList(AppCompatActivity activity, Content content){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", CONTENT_LIST);
        activity.startActivityForResult(intent, CONTENT_LIST);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Same list fragment as CONTENT_LIST, but onCreate passes ContentAdapter.EVENT_STRIPE_ENTRY as
     * the row layout.
     */
    public static void launchEventList(AppCompatActivity activity, Content content){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", EVENT_LIST);
        activity.startActivityForResult(intent, EVENT_LIST);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Board lists reuse WSContentListFragment with ContentAdapter.CAM_LIST_ENTRY rows.
     */
    public static void launchBoardsList(AppCompatActivity activity, Content content){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", BOARDS_LIST);
        activity.startActivityForResult(intent, BOARDS_LIST);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * onCreate opens a WSBoardsFragment for "wspostgrid" using the content's destination.
     */
    public static void launchGridView(AppCompatActivity activity, Content content){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", GRID_VIEW);
        activity.startActivityForResult(intent, GRID_VIEW);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }



    /**
     * The content is shown by WSImageFragment.
     */
    public static void launchFullscreenImage(AppCompatActivity activity, Content content, View transitionView){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", IMAGE);
        activity.startActivityForResult(intent, IMAGE);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * HTML built from a Content object; compare launchHTMLFromUrl, which sends a bare address
     * instead.
     */
    public static void launchHTMLContent(AppCompatActivity activity, Content content){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", HTML);
        activity.startActivityForResult(intent, HTML);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The url goes as a raw string, not as JSON, and onCreate hands it straight to WSWebFragment.
     */
    public static void launchHTMLFromUrl(AppCompatActivity activity, String url){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", HTML_URL);
        activity.startActivityForResult(intent, HTML_URL);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Sends the full Content; onCreate passes both it and its id to WSLocationFragment.
     */
    public static void launchLocationContent(AppCompatActivity activity, Content content, View transitionView){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", LOCATION);
        activity.startActivityForResult(intent, LOCATION);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Only the id is sent, under "content_id", with type LOCATION_ID. In that branch onCreate
     * passes a null Content together with the id to WSLocationFragment.
     */
    public static void launchLocationContent(AppCompatActivity activity, String id){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content_id", id);
        intent.putExtra("type", LOCATION_ID);
        activity.startActivityForResult(intent, LOCATION);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * VIDEOSTREAM_LIST differs from the other list launchers in that onCreate passes true as the
     * last argument to WSContentListFragment.
     */
    public static void launchVideoStreamsList(AppCompatActivity activity, Content content){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", VIDEOSTREAM_LIST);
        activity.startActivityForResult(intent, VIDEOSTREAM_LIST);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchVideoStreams(AppCompatActivity activity, Content content){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", VIDEOSTREAMS);
        activity.startActivityForResult(intent, VIDEOSTREAMS);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The Channel goes as JSON under "channel"; onCreate titles the bar with the channel title.
     */
    public static void launchChannel(AppCompatActivity activity, Channel channel){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("channel", new Gson().toJson(channel));
        intent.putExtra("type", CHANNEL);
        activity.startActivityForResult(intent, CHANNEL);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * key_message goes as a plain string beside the channel JSON. WSMessageFragment receives both.
     */
    public static void launchMessage(AppCompatActivity activity, Channel channel, String key_message){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("channel", new Gson().toJson(channel));
        intent.putExtra("key_message", key_message);
        intent.putExtra("type", MESSAGE);
        activity.startActivityForResult(intent, MESSAGE);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Three extras are read back in onCreate: the channel, the message being replied to, both as
     * JSON, and the raw key string.
     */
    public static void launchMessageWriter(AppCompatActivity activity, Channel channel, Message reply_message, String key_message){
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("message", new Gson().toJson(reply_message));
        intent.putExtra("channel", new Gson().toJson(channel));
        intent.putExtra("key_message", key_message);
        intent.putExtra("type", MESSAGE_WRITER);
        activity.startActivityForResult(intent, MESSAGE_WRITER);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The speaker is stored under the general "content" key, so onCreate decodes it like any other
     * Content.
     */
    public static void launchQuestionFragment(Activity activity, Content speaker) {
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(speaker));
        intent.putExtra("type", QUESTION);
        activity.startActivityForResult(intent, QUESTION);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The parent id is stored under "content_id" and the parent title under "title", next to the
     * content JSON. All three reach WSProductSwipeFragment.
     */
    public static void launchProductSwipeList(Activity activity, String parentTitle ,String parentContentID, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", parentContentID);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", PRODUCT_SWIPE_LIST);
        intent.putExtra("title", parentTitle);
        activity.startActivityForResult(intent, PRODUCT_SWIPE_LIST);

        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * onCreate titles the bar from the content and builds a WSSpeakerFeedback fragment.
     */
    public static void launchSpeackerFeedback(Activity activity, Content content) {
        Intent intent = new Intent(activity , WSFragmentActivity.class);
        intent.putExtra("content", new Gson().toJson(content));
        intent.putExtra("type", SPEAKER_FEEDBACK);
        activity.startActivityForResult(intent, SPEAKER_FEEDBACK);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Kiosk screens keep the display awake and dismiss the keyguard so the app stays visible
        // without user input.
        if(KIOSK_MODE){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        setContentView(R.layout.fragment_activity);

        // The cast requires the layout's R.id.toolbar to be a GNTToolbar.
        Toolbar toolbar = (GNTToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        View frameLayout = findViewById(R.id.frame_layout);

        // The navigation arrow goes through onBackPressed, so it takes the same path as the
        // hardware back key.
        toolbar.setNavigationIcon(R.drawable.ic_icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // finish() only schedules the close, so if getInstance throws, the rest of onCreate still
        // runs with mSDK null.
        try {
            mSDK = WorldShakingSDK.getInstance();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }

        // Status-bar colouring needs API 21 (Lollipop).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.Black));
        }

        final Intent intent = getIntent();
        // A missing extra yields -1, which reaches the default branch and leaves mFragment null.
        mType = intent.getIntExtra("type", -1);
        // Stays null in branches that decode no Content, such as PLAYER, CHAT by id and
        // LOCATION_ID; the title step after the switch checks for this.
        Content content = null;
        switch (mType) {
            case PLAYER:
                // Clearing the toolbar background and the frame's top margin lets the player fill
                // the screen from the top, beneath the toolbar.
                toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                params.topMargin = 0;
                frameLayout.setLayoutParams(params);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.setStatusBarColor(Color.BLACK);
                }
                mFragment = getPlayerFragment(intent);
                break;
            case IMAGE:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                mFragment = WSImageFragment.newInstance(content, false);
                break;
            case EVENT:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                mFragment = WSEventFragment.newInstance(content, false);
                break;
            case CONTENT_LIST:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                setActionBarTitle(content);
                mFragment = WSContentListFragment.newInstance(mSDK, content, false, false);
                break;
            case FRAGMENT:
                WSSettings.WSMenu menu_item = new Gson().fromJson(intent.getStringExtra("menu_entry"), WSSettings.WSMenu.class);
                setActionBarTitle(menu_item);
                mFragment = FragmentHelper.getFragment(mSDK, menu_item, false);
                break;
            case PERSON:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                mFragment = WSContentFragment.newInstance(content, false);
                break;
            case HTML:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                mFragment = WSWebFragment.newInstance(content, GNTDefaultSettings.getInstance().getStyle());
                break;
            case SONG:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                mFragment = WSSongFragment.newInstance(content, false);
                break;
            case ALBUM:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                mFragment = WSAlbumFragment.newInstance(mSDK, content.getId(), false);
                break;
            case EVENT_LIST:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                setActionBarTitle(content);
                mFragment = WSContentListFragment.newInstance(mSDK, content, ContentAdapter.EVENT_STRIPE_ENTRY, false, false);
                break;
            case CHAT:
                // The order of checks decides precedence: "channel_id" wins over "content_id", and
                // the "content" JSON is used only when neither id is present.
                if (intent.getStringExtra("channel_id") != null) {
                    mFragment = WSChatFragment.newInstance(mSDK, intent.getStringExtra("channel_id"), false, false );
                } else if (intent.getStringExtra("content_id") != null) {
                    mFragment = WSChatFragment.newInstance(mSDK, intent.getStringExtra("content_id"), true, false);
                } else {
                    content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                    mFragment = WSChatFragment.newInstance(mSDK, content, false);
                }
                break;
            case EVENT_2:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                mFragment = WSEventStripeFragment.newInstance(mSDK, content, content.getId(), true);
                break;
            case GAME:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                mFragment = WSGamelineFragment.newInstance(mSDK, content, content.getId(), true);
                break;
            case LOCATION:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                mFragment = WSLocationFragment.newInstance(mSDK, content, content.getId(), false);
                break;
            case HTML_URL:
                String url = intent.getStringExtra("url");
                mFragment = WSWebFragment.newInstance(mSDK, url, GNTDefaultSettings.getInstance().getStyle());
                break;
            case LOCATION_ID:
                String content_id = intent.getStringExtra("content_id");
                // content is still null here, because this branch reads only the id.
                mFragment = WSLocationFragment.newInstance(mSDK, content, content_id, false);
                break;
            case BOARDS_LIST:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                setActionBarTitle(content);
                mFragment = WSContentListFragment.newInstance(mSDK, content, ContentAdapter.CAM_LIST_ENTRY, false, false);
                break;
            case GRID_VIEW:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                setActionBarTitle(content);
                mFragment = WSBoardsFragment.newInstance(mSDK, "wspostgrid", content.getDestination(), 1, false);
                break;
            case VIDEOSTREAMS:
                break;
            case VIDEOSTREAM_LIST:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                setActionBarTitle(content);
                mFragment = WSContentListFragment.newInstance(mSDK, content, ContentAdapter.VIDEOSTREAM_LIST_ENTRY, false, true);
                break;
            case CHANNEL:
                Channel channel = new Gson().fromJson(intent.getStringExtra("channel"), Channel.class);
                setActionBarTitle(channel);
                mFragment = WSChannelFragment.newInstance(mSDK, channel, false);
                break;
            case MESSAGE:
                Channel messageChannel = new Gson().fromJson(intent.getStringExtra("channel"), Channel.class);
                String key = intent.getStringExtra("key_message");
                setActionBarTitle(messageChannel);
                mFragment = WSMessageFragment.newInstance(mSDK, messageChannel, key,false);
                break;
            case MESSAGE_WRITER:
                Channel messageWriterChannel = new Gson().fromJson(intent.getStringExtra("channel"), Channel.class);
                Message reply_message = new Gson().fromJson(intent.getStringExtra("message"), Message.class);
                String key_message = intent.getStringExtra("key_message");
                setActionBarTitle(messageWriterChannel);
                mFragment = WSWriteMessageFragment.newInstance(mSDK, messageWriterChannel, reply_message, key_message);
                break;
            case QUESTION:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                setActionBarTitle(content);
                mFragment = WSQuestionFragment.newInstance(mSDK, content);
                break;
            case PRODUCT_SWIPE_LIST:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                String parentContentID = intent.getStringExtra("content_id");
                String parentTitle = intent.getStringExtra("title");
                // The parent id and title come from their own extras, not from the decoded
                // content.
                mFragment = WSProductSwipeFragment.newInstance(mSDK, parentContentID, parentTitle, ContentAdapter.PRODUCT_LIST_ENTRY, content);
                break;
            case SPEAKER_FEEDBACK:
                content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                setActionBarTitle(content);
                mFragment = WSSpeakerFeedback.newInstance(mSDK, content);
                break;
            case NOTIFY_MESSAGE:
            default:
                break;
        }

        // Every branch that decoded a Content gets its title here, including IMAGE, EVENT and
        // PERSON, which never call setActionBarTitle.
        if (content != null) {
            getSupportActionBar().setTitle(content.getTitle() );
        }
        if (mFragment != null) {
            mFragmentManager = getSupportFragmentManager();
            // replace clears anything already in the frame, so the activity shows exactly one
            // fragment.
            mFragmentManager.beginTransaction().replace(R.id.frame_layout,mFragment).commit();
        } else {
            // Reached for every type whose branch builds no fragment, including an unknown or
            // missing type.
            Toast.makeText(this, getString(R.string.other_error), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The home item goes to onBackPressed. The method returns false in every case, so other
     * handlers are not told the item was consumed.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return false;
    }

    /**
     * An exception thrown by super.onStart is printed instead of crashing the activity.
     */
    @Override public void onStart()
    {
        try
        {
            super.onStart();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gives the hosted fragment its back handling first, then lets the activity close as usual.
     */
    @Override
    public void onBackPressed()
    {
        try {
            // The fade set here applies to the closing transition started by super.onBackPressed
            // below.
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            // Throws when mFragment is null. The catch absorbs that, so super.onBackPressed is
            // still reached.
            mFragment.onBackPressed();
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override public void onStop()
    {
        super.onStop();
    }



    @Override
    public void onLocalFragmentActionCallback(int type, Object object) {

    }

    /**
     * Receives fragment events. Only NOT_LOGGED_IN is acted on: the payload is packed into a
     * result intent and the screen closes.
     */
    @Override
    public void onFragmentActionCallback(int type, String origin, Object object) {

        Intent intent = new Intent();
        Channel channel = null;
        Content content = null;


        try {
                // instanceof sorts the payload into at most one of content or channel. Any other
                // type, or null, leaves both null.
                if (object instanceof Content) {
                    content = (Content) object;
                } else if (object instanceof Channel) {
                    channel = (Channel) object;
                }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        switch (type) {
            case NOT_LOGGED_IN:
                if (content != null) {
                    // The original object is serialized. "origin_data_type" tells the caller
                    // whether to read the "content" or the "channel" extra.
                    intent.putExtra("content", new Gson().toJson(object));
                    intent.putExtra("origin_data_type","content");
                }
                if(channel != null) {
                    intent.putExtra("channel", new Gson().toJson(object));
                    intent.putExtra("origin_data_type","channel");
                }
                // The result code is NOT_LOGGED_IN itself. It is set before onBackPressed so that
                // it is in place when the activity finishes.
                setResult(NOT_LOGGED_IN, intent);
                onBackPressed();
                break;
        }
    }


    @Override
    public void onBillingSetupFinished(IabResult result) {

    }

    /**
     * Builds the audio player from an id or from the content JSON. It returns null, after showing
     * an error toast, when "content" is an empty string.
     */
    public WSFragment getPlayerFragment(Intent intent) {
        WSSingleAudioPlayerFragment fragment = null;

        // An id under "content_id" takes precedence over any content JSON.
        if (intent.getStringExtra("content_id")!= null) {
            String content_id = intent.getStringExtra("content_id");
            fragment = WSSingleAudioPlayerFragment.newInstance(mSDK, content_id, true);
        } else {
            if (!intent.getStringExtra("content").equals("")) {
                Content content = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
                fragment = WSSingleAudioPlayerFragment.newInstance(mSDK, content, true);
            } else {
                Toast.makeText(this, getString(R.string.other_error), Toast.LENGTH_LONG).show();
            }
        }
        return fragment;
    }

    /**
     * Sets the toolbar title from a Channel, a Content or a WSSettings.WSMenu. Any other object
     * leaves the title unchanged.
     */
    private void setActionBarTitle(Object object){
        Content content = null;
        Channel channel = null;
        WSSettings.WSMenu menu_item = null;
        try {
                    if (object instanceof Content) {
                        content = (Content) object;
                    } else if (object instanceof Channel) {
                        channel = (Channel) object;
                    } else if (object instanceof WSSettings.WSMenu) {
                        menu_item = (WSSettings.WSMenu) object;
                    }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        try {
            // If more than one were set, a channel would win over content, and content over a menu
            // entry. Since the instanceof chain fills at most one, exactly one of these applies.
            if (channel != null) {
                mActionBar.setTitle(channel.getTitle());
            } else if (content!= null) {
                mActionBar.setTitle(content.getTitle());
            } else if (menu_item != null) {
                // A menu entry's title is read from its settings object. The catch below covers a
                // null settings object, as well as a null action bar.
                mActionBar.setTitle(menu_item.getSettings().getTitle());
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the loss of focus matters here, for example when the notification shade or another
        // system dialog opens.
        if(!hasFocus) {
            // Close every kind of system dialog
            if(KIOSK_MODE) {
                // Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS so that those overlays close and the
                // kiosk screen stays in front.
                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeDialog);
            }
        }
    }
}
