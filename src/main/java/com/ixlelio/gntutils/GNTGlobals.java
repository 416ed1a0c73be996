/*
 * Shared constants: string key names such as app_id, os_version and locale, the true and false
 * strings, the default font path and the logging tag that GNTLog puts on every call.
 */
package com.ixlelio.gntutils;

public class GNTGlobals {

    public static final String KEY_VERSION = "version";

    public static final String KEY_LANGUAGE = "language";

    public static final String KEY_APP_ID = "app_id";

    public static final String KEY_DEVICE_TYPE = "os_name";

    public static final String KEY_OS_VERSION = "os_version";

    public static final String KEY_RETURN_POSTS = "return_posts";

    public static final String KEY_APP_VERSION = "app_version";

    public static final String KEY_API_VERISON = "api_version";

    public static final String KEY_LOCALE = "locale";

    public static final String KEY_FCM_TOKEN = "fcm_token";

    public static final String KEY_VIRTUAL_USER = "virtual_user_key";

    public static final float PARALLAX_SPEED = 0.4f;
    
    public static String KEY_WIDTH = "display_width";

    public static String KEY_HEIGHT = "display_height";

    public static String KEY_LAT = "lat";

    public static String KEY_LONG = "long";
    
    public static final String TRUE = "true";
    
    public static final String FALSE = "false";
    
    public static final String DEFAULT_FONT_FOLDER = "fonts/";
    
    /**
     * Built at compile time from the folder prefix and the same file name that GNTAppFonts uses as
     * its default primaryFont; the two match only while both are edited together.
     */
    public static final String DEFAULT_FONT = DEFAULT_FONT_FOLDER + "FuturaCondensed.otf";

    /**
     * Tag on every message GNTLog writes.
     */
    public static final String TAG = "GNTUtils";
}
