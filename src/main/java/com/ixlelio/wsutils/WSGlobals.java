/*
 * Holds the constants shared across the library: keys for intent extras and saved bundles,
 * prefixes for stored data, social network and login service names, post type codes, integer
 * action codes, and two backend endpoints. Activities such as WSSelectFollowingActivity write an
 * app id under EXTRA_APP_ID when launching and read it back under the same key, and dispatch row
 * actions by switching on the ACTION_ codes. The two mutable static fields at the end are global
 * slots that any class can read or overwrite.
 */
package com.ixlelio.wsutils;

import android.graphics.Bitmap;

import com.ixlelio.wsutils.objects.User;

public class WSGlobals {
    public static final String TAG = "WSUtils";

    public final static String APP_ID_PRODUCER = "PRODUCER_APP_ID";
    public final static String APP_ID_CHECKITCARD = "CHECKITCARD_APP_ID";
    public final static String APP_ID_AUSTRIA2017 = "AUSTRIA2017_APP_ID";


    public static final String TWITTER = "TWITTER";
    public static final String FACEBOOK = "FACEBOOK";
    public static final String INSTAGRAM = "INSTAGRAM";
    public static final String API_VERSION = "2.1";
    /**
     * WSSelectFollowingActivity.launch writes the app id under this key and onCreate reads it
     * back, so both sides must go through this field. It has the same value as KEY_APP_ID.
     */
    public static String EXTRA_APP_ID = "app_id";

    public static final String KEY_PUSH_DEVICE = "push_device";
    public static final String KEY_PUSH_KEY = "push_key";
    public static final String SOUND_DEFAULT = "DEFAULT";
    public static final String SOUND_CUSTOMIZED = "";

    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_APP_TITLE = "app_title";
    public static final String KEY_APP_COLOR = "app_color";
    public static final String KEY_APP_STYLE = "app_style";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_FOREGROUND = "foreground";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_POST = "post";
    public static final String EXTRA_ENTRY = "menu_entry";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_CONTENT_ID = "content_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";

    public static final String KEY_BOARD = "board";
    public static final String KEY_FEATURED = "featured";
    public static final String KEY_CHAT = "chat";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_POST = "post";
    public static final String KEY_REQUEST_CODE = "requestCode";
    public static final String KEY_DESTINATION = "destination";
    public static final String KEY_SETTINGS = "settings";
    public static final String KEY_SAVED_CONTENT = "saved_content";
    public static final String KEY_INCLUDE_MESSAGES = "includemessages";

    /**
     * KEY_ID, KEY_CONTENT_ID and KEY_MESSAGE_ID all hold "id", so in one map or bundle they refer
     * to the same entry.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_URL = "url";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_TYPE = "type";

    public static final String KEY_POST_TYPE_PICTURE = "PIC";
    public static final String KEY_POST_TYPE_URL = "URL";
    public static final String KEY_POST_TYPE_VIDEO = "VID";
    public static final String KEY_POST_ORIGIN_EXTERNAL = "EXT";

    public static final String KEY_PARENT_ID = "parent_id";
    public static final String KEY_CONTENT_ID = "id";
    public static final String KEY_CONTENT_TITLE = "title";
    public static final String KEY_ORIGIN = "origin";
    public static final String KEY_OBJECT = "object";
    public static final String KEY_FRAGMENT_UPDATE = "fragment_update";
    public static final String KEY_TRANSITION = "transition";

    /**
     * These data keys end in an underscore, so any text appended to them stays set off from the
     * prefix.
     */
    public static final String KEY_APPS_DATA = "key_apps_data_";
    public static final String KEY_ANDROID = "AND";

    public static final String KEY_APP_DATA = "app_data_";

    public static final String KEY_CHANNELS_DATA = "key_channels_data_";
    public static final String KEY_CHANNEL_DATA = "key_channel_data_";
    public static final String KEY_CONTENT_POOL_DATA = "key_content_pool_data_";
    public static final String KEY_CONTENT_GROUPS_DATA = "key_content_groups_data_";
    public static final String KEY_CONTENT_DATA = "key_content_data_";
    public static final String KEY_CONTENT_DATA_OLD = "data_content_";
    public static final String KEY_PARENT_APP_ID = "parent_app_id";
    public static final String KEY_POSTS_DATA = "key_posts_data_";
    public static final String KEY_TIMELINE_DATA = "key_timeline_data_";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_MESSAGE_ID = "id";
    public static final String KEY_VIRTUAL_USER = "virtual_user_key";

    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_DATA_TYPE = "origin_data_type";
    public static final String KEY_CONTAINER_ID = "container_id";
    public static final String KEY_CONTAINER_SEARCH_QUERY = "q";

    /**
     * The ACTION_ values are used as case labels, for example in the row action switch of
     * WSSelectFollowingActivity. Case labels in one switch must be distinct, so two actions cannot
     * share a value.
     */
    public static final int RETURN_FROM_LOGIN = 1000;
    public static final int ACTION_LIKE = 0;
    public static final int ACTION_COMMENT = 1;
    public static final int ACTION_LINK = 4;
    public static final int ACTION_VIEW_FULLSCREEN = 5;
    public static final int ACTION_REPORT_ABUSE = 6;
    public static final int ACTION_LOADING_FAILED = 7;
    public static final int ACTION_LIKE_CONTENT = 8;
    public static final int ACTION_FOLLOW = 9;

    public static final int TYPE_REMOTE = 2;

    /**
     * The base is read from the "ws.backend.url" system property once, when the class is
     * initialised, and falls back to the built-in default if the property is unset. "oauth/token"
     * is appended directly, so the base must end in a slash. Without it the last path segment runs
     * straight into "oauth".
     */
    public static final String TOKEN_URL = System.getProperty("ws.backend.url", "https://login.service.example/") + "oauth/token";
    /**
     * This uses the same property and default as TOKEN_URL, so setting the property moves both
     * endpoints together.
     */
    public static final String REGISTER_URL = System.getProperty("ws.backend.url", "https://login.service.example/") + "oauth/register";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String DEFAULT_GUIDELINE_ID = "0";

    public static final String SERVICE_FACEBOOK = "facebook";
    public static final String SERVICE_GOOGLE = "google";

    public static final String GUIDELINES_AGREEMENT_ID = "guideline_agreement_id";
    public static final String PREFERRED_CHANNEL = "preferred_channel";

    /**
     * Static fields start as null and keep their value while the class is loaded. An assigned
     * Bitmap therefore stays in memory until it is set back to null.
     */
    public static User user;
    public static Bitmap bitmap;
}
