/*
 * Builds the URL that requests an app's settings and holds the configuration that belongs to it.
 * The Activity constructor takes the app id, reads a stored virtual user key from preferences
 * named after the package, and measures the display. It then calls createSettingURL, which puts
 * the URL in the inherited configURL field. The URL carries the app id, that key, the package
 * version, the OS level, the locale and the screen size. getSettingURL builds the same query for a
 * given id and returns it without storing it. The nested classes hold menu, dashboard, page and
 * app-setting data, and WSContentPageType lists the page type strings.
 */
package com.ixlelio.wsutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTGlobals;
import com.ixlelio.wsutils.objects.Content;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Inherits from GNTDefaultSettings the context, appid, android_packagename, virtual_user_key,
 * version_name, version_code and configURL fields that the constructor and both URL builders read
 * and write.
 */
public class WSSettings extends GNTDefaultSettings {

    /**
     * A static nested class, so its constants and getTypes need no WSSettings instance. Values are
     * used exactly as written. Most are lower case and start with "ws", but WSExtraModul and
     * WSImagePersonListWithHeader do not follow that pattern, so compare against the constants
     * rather than building the strings by hand.
     */
    public static class WSContentPageType {
        public static final String WSLink = "wslink";
        public static final String WSPremiumEntry = "wspremiumentry";
        public static final String WSFloorPlan = "wsfloorplan";
        public static final String WSLinkList = "wslinklist";
        public static final String WSContentList = "wscontentlist";
        public static final String WSContentMap = "wscontentmap";
        public static final String WSContentStripes = "wscontentstripes";
        public static final String WSAppStripes = "wsappstripes";
        public static final String WSTimeline = "wstimeline";
        public static final String WSChat = "wschat";
        public static final String WSLinkListWithHeader = "wslinklistwithheader";
        public static final String WSTimelineWithHeader = "wstimelinewithheader";
        public static final String WSContentStripesWithHeader = "wscontentstripeswithheader";
        public static final String WSAnOnGroupChat = "wsanongroupchat";
        public static final String WSAnOnGroupChatList = "wsanongroupchatlist";
        public static final String WSPostTimeline = "wsposttimeline";
        public static final String WSPostTimelineWithHeader = "wsposttimelinewithheader";
        public static final String WSPostGrid = "wspostgrid";
        public static final String WSPostGridList  = "wspostgridlist";
        public static final String WSPostStripes = "wspoststripes";
        public static final String WSPostStripesWithHeader = "wspoststripeswithheader";
        public static final String  WSOrderList = "wsorderedlist";
        public static final String WSEventStripes = "wseventstripes";
        public static final String WSMultiPage = "wsmultipage";
        public static final String WSSongList = "wssonglist";
        public static final String WSSongOrderedList = "wssongorderedlist";
        public static final String WSSongOrderedListWithHeader = "wssongorderedlistwithheader";
        public static final String WSImageLinkList = "wsimagelinklist";
        public static final String WSImageLinkListWithHeader = "wsimagelinklistwithheader";
        public static final String WSAppPromotionStripes = "wsapppromotionstripes";
        public static final String WSMultiTimeTable = "wsmultitimetable";
        public static final String WSGameList = "wsgamelist";
        public static final String WSPersonBio = "wspersonbio";
        public static final String WSHtmlPage = "wshtmlpage";
        public static final String WSShareApp = "wsshareapp";
        public static final String WSImageSlider = "wsimageslider";
        public static final String WSContextMenu = "wscontextmenu";
        public static final String WSImagePictureZoomList = "wsimagepicturezoomlist";
        public static final String WSImagePictureZoomListWithHeader = "wsimagepicturezoomlistwithheader";
        public static final String WSImagePersonList = "wsimagepersonslist";
        public static final String WSImagePersonListWithHeader = "wsimagepersonslistwithHeader";
        public static final String WSSingleRadioPlayer = "wssingleradioplayer";
        public static final String WSAudioPlayer = "wsaudioplayer";
        public static final String WSLocationsMapList = "wslocationsmaplist";
        public static final String WSExtraModul = "extramodule";
        public static final String WSSelfieCam = "wsselfiecam";
        public static final String WSSpeakerFeedback = "wsspeakerfeedback";
        public static final String WSProductSwipe = "wsproductswipe";
        public static final String WSAppSlides = "wsappslides";


        // Collects the values of all String constants declared in this class via reflection
        public static ArrayList<String> getTypes() {
            ArrayList<String> types = new ArrayList<>();
            // getDeclaredFields returns fields in no guaranteed order, so the list order need not
            // match the order of the declarations above.
            for (Field variable : WSContentPageType.class.getDeclaredFields()) {
                try {
                    Object type = null;
                    // For a static field the argument to get is ignored, so passing the Class
                    // object works. The instanceof test alone already rejects null and any
                    // non-String field.
                    type = variable.get(WSContentPageType.class);
                    if (type != null && type instanceof String) {
                        types.add((String) type);
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is logged and skipped, so the call still returns
                    // a list, which may then be shorter than the number of constants.
                    e.printStackTrace();
                }
            }
            return types;
        }

    }

    /**
     * A non-static inner class, so each instance needs an enclosing WSSettings, for example
     * defaultSettings.new WSAppPage(). A new page shows the navigation bar and hides the toolbar
     * until the setters change that. setPageType accepts any string; nothing here checks it
     * against WSContentPageType.
     */
    public class WSAppPage{
        public int index;
        public String pageType;
        public boolean showNavigationBar =true;
        public boolean showToolBar = false;


        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public boolean isShowNavigationBar() {
            return showNavigationBar;
        }

        public void setShowNavigationBar(boolean showNavigationBar) {
            this.showNavigationBar = showNavigationBar;
        }

        public boolean isShowToolBar() {
            return showToolBar;
        }

        public void setShowToolBar(boolean showToolBar) {
            this.showToolBar = showToolBar;
        }

        public String getPageType() {
            return pageType;
        }

        public void setPageType(String pageType) {
            this.pageType = pageType;
        }
    }


    //
    // Properties
    //

    private DisplayMetrics metrics = null;


    // Settings
    public static WSSettings defaultSettings = new WSSettings();
    /**
     * menus, settings, deeplink and rootcontent are only stored and returned here. They stay null
     * until their setters are called.
     */
    protected WSMenus menus;
    protected WSAppSettings settings;
    protected String deeplink;
    protected Content rootcontent;
    /**
     * Both URL builders set it to this default followed by the app id.
     */
    protected String forgot_link = System.getProperty("ws.backend.url", "https://login.appvendor.example/") + "password/";
    /**
     * Static, so one flag is shared by every WSSettings instance, defaultSettings included, and
     * setIsDirty changes it for all of them.
     */
    protected static boolean isDirty = false;
    /**
     * Ends in "id=", so both URL builders append the app id directly with no separator. Changing
     * it through setBaseUrl after construction affects only later getSettingURL calls, because
     * configURL is built once, in the constructor.
     */
    protected String baseUrl = System.getProperty("ws.backend.url", "https://pull.appvendor.example/") + "apps/settings.php?api_version=2.1&id=";
    protected String list_app_in_ws_store;
    /**
     * Stays null until setWsClientID is called; nothing in this class sets it.
     */
    protected String wsClientID = null;
    /**
     * Push notifications on startup and rotation for the current view both default to enabled
     * until their setters say otherwise.
     */
    protected boolean enablePushNotificationsOnStartup = true;
    protected boolean rotationAllowedForCurrentView = true;


    //
    // Getter/Setter
    //

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getList_app_in_ws_store() {
        return list_app_in_ws_store;
    }

    public void setList_app_in_ws_store(String list_app_in_ws_store) {
        this.list_app_in_ws_store = list_app_in_ws_store;
    }

    public String getWsClientID() {
        return wsClientID;
    }

    public void setWsClientID(String wsClientID) {
        this.wsClientID = wsClientID;
    }

    public boolean isEnablePushNotificationsOnStartup() {
        return enablePushNotificationsOnStartup;
    }

    public void setEnablePushNotificationsOnStartup(boolean enablePushNotificationsOnStartup) {
        this.enablePushNotificationsOnStartup = enablePushNotificationsOnStartup;
    }

    public boolean isRotationAllowedForCurrentView() {
        return rotationAllowedForCurrentView;
    }

    public void setRotationAllowedForCurrentView(boolean rotationAllowedForCurrentView) {
        this.rotationAllowedForCurrentView = rotationAllowedForCurrentView;
    }

    public static boolean isDirty() {
        return isDirty;
    }

    public static void setIsDirty(boolean isDirty) {
        WSSettings.isDirty = isDirty;
    }

    public WSMenus getMenus() {
        return menus;
    }

    public void setMenus(WSMenus _menus) {
        this.menus = _menus;
    }

    public WSAppSettings getSettings() {
        return settings;
    }

    public void setSettings(WSAppSettings _settings) {
        this.settings = _settings;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public Content getRootcontent() {
        return rootcontent;
    }

    public void setRootcontent(Content rootcontent) {
        this.rootcontent = rootcontent;
    }

    public String getForgot_link() {
        return forgot_link;
    }

    public void setForgot_link(String forgot_link) {
        this.forgot_link = forgot_link;
    }

    /**
     * Leaves context, appid and metrics unset and builds no configURL. The static defaultSettings
     * instance is made this way, and getSettingURL creates one only to read the initial
     * forgot_link value.
     */
    public WSSettings() {

    }

    /**
     * The order here matters. appid and metrics must both be set before createSettingURL runs,
     * because it appends the id and reads metrics.heightPixels and metrics.widthPixels.
     */
    public WSSettings(Activity activity, String app_id) {
        this.context = activity;
        this.appid = app_id;
        this.android_packagename = activity.getPackageName();

        // Preferences are kept per package under the package name. A missing virtual_user_key
        // comes back as "", which both URL builders treat as "no key" and leave out of the URL.
        SharedPreferences prefs = activity.getSharedPreferences(this.getAndroid_packagename(), Context.MODE_PRIVATE);
        this.virtual_user_key = prefs.getString("virtual_user_key", "");

        metrics = Resources.getSystem().getDisplayMetrics();
        // A fresh DisplayMetrics filled from the activity's default display supplies the pixel
        // height and width sent with the settings request.
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Fills configURL and appends the app id to forgot_link as part of construction.
        createSettingURL();

    }


    //
    // Instance Methods
    //

    public String getSettingURL(String app_id, Activity activity) {

        // Builds the URL for app_id and returns it without touching configURL. As side effects it
        // refreshes version_name, version_code and metrics from the given activity. Example:
        // app_id "42" with no stored key yields baseUrl, then
        // 42&version=<versionCode>&app_version=<versionName>&os_version=<SDK
        // level>&os_name=AND&app_id=42&locale=en_US&language=en, then the height and width pairs
        // and api_version=2.1.
        String url = this.baseUrl + app_id;
        // A new WSSettings still holds forgot_link's initial value, so each call sets forgot_link
        // to that default plus app_id instead of adding ids onto the previous result.
        this.forgot_link = new WSSettings().getForgot_link() + app_id;

        // virtual_user_key must not be null here, since equals on null throws. The Activity
        // constructor sets it from preferences with an empty default.
        if (!virtual_user_key.equals("")) {
            url += "&virtual_user_key=" + virtual_user_key;
        }

        try {
            // If the package lookup or any later step throws, the catch below logs it. The method
            // then returns the URL built so far, at least baseUrl, the id and any key, without the
            // version and device parameters.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            this.version_name = pInfo.versionName;
            this.version_code = pInfo.versionCode;

            metrics = Resources.getSystem().getDisplayMetrics();
            metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            url += "&version=" + this.getVersion_code();
            url += "&app_version=" + this.version_name;
            url += "&os_version=" + Build.VERSION.SDK_INT;
            url += "&os_name=AND";
            url += "&app_id=" + app_id;
            // Locale.toString gives language and country joined by an underscore, such as en_US,
            // while getLanguage gives only the language code, such as en.
            url += "&locale=" + Locale.getDefault().toString();
            url += "&language=" + Locale.getDefault().getLanguage();
            url += "&" + GNTGlobals.KEY_HEIGHT + "=" + metrics.heightPixels;
            url += "&" + GNTGlobals.KEY_WIDTH + "=" + metrics.widthPixels;
            url += "&api_version=2.1";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Runs once, from the Activity constructor, using the fields it has just set. Unlike
     * getSettingURL it stores its result in configURL instead of returning it.
     */
    private void createSettingURL() {

        String url = this.baseUrl + appid;
        // Appends to the current value, not to a fresh default. This relies on running only once,
        // while forgot_link still holds its initial value.
        this.forgot_link = this.forgot_link + appid;

        if (!virtual_user_key.equals("")) {
            url += "&virtual_user_key=" + virtual_user_key;
        }

        try {
            // Looks the package up by the name the constructor copied from the activity, through
            // the stored context.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(this.getAndroid_packagename(), 0);
            this.version_name = pInfo.versionName;
            this.version_code = pInfo.versionCode;

            url += "&version=" + this.getVersion_code();
            url += "&app_version=" + this.version_name;
            url += "&os_version=" + Build.VERSION.SDK_INT;
            url += "&os_name=AND";
            url += "&app_id=" + appid;
            url += "&locale=" + Locale.getDefault().toString();
            url += "&language=" + Locale.getDefault().getLanguage();
            // metrics must already be set. Otherwise the NullPointerException is caught below, and
            // configURL keeps the parameters appended up to the language.
            url += "&" + GNTGlobals.KEY_HEIGHT + "=" + metrics.heightPixels;
            url += "&" + GNTGlobals.KEY_WIDTH + "=" + metrics.widthPixels;
            url += "&api_version=2.1";

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Assigned even after a caught exception, so configURL can hold a partial URL rather than
        // remaining unset.
        configURL = url;
    }


    //
    // Inner Classes
    //

    public class WSMenus {
        /**
         * main, hot and dashboard all start null until set. Like every inner class below, WSMenus
         * needs an enclosing WSSettings instance to be created.
         */
        private WSMenu[] main;
        private WSMenu[] hot;
        private WSDashboard[] dashboard;

        public WSMenus() {

        }

        public WSMenu[] getHot() {
            return hot;
        }

        /**
         * Returns the array it has just stored, so the result is the argument itself.
         */
        public WSMenu[] setHot(WSMenu[] hot) {
            this.hot = hot;
            return this.hot;
        }

        public WSDashboard[] getDashboard() {
            return dashboard;
        }

        public void setDashboard(WSDashboard[] dashboard) {
            this.dashboard = dashboard;
        }

        public WSMenu[] getMain() {
            return this.main;
        }

        public void setMain(WSMenu[] _main) {
            this.main = _main;
        }
    }

    /**
     * A menu entry. Its type string and WSMenuSettings describe what it opens.
     */
    public class WSMenu {
        private WSMenuSettings settings;
        private String type;
        /**
         * isModule and hasContextMenu default to false. position defaults to 0 until setPosition
         * is called.
         */
        private boolean isModule= false;

        private int position;
        private boolean hasContextMenu =false;

        public WSMenu() {
        }

        public WSMenuSettings getSettings() {
            return this.settings;
        }

        public void setSettings(WSMenuSettings _settings) {
            this.settings = _settings;
        }

        public String getType() {
            return this.type;
        }

        public void setType(String _type) {
            this.type = _type;
        }

        public void setIsModule(boolean isModule) {
            this.isModule = isModule;
        }
        public boolean isModule() {
            return this.isModule;
        }

        public void setPosition(int position) {
            this.position = position;
        }
        public int getPosition() {
            return this.position;
        }

        /**
         * Despite its name this is the setter. It stores the flag that getHasContextMenu returns.
         */
        public void hasContextMenu(boolean hasContextMenu){
            this.hasContextMenu = hasContextMenu;
        }

        public boolean getHasContextMenu(){
            return this.hasContextMenu;
        }
    }

    /**
     * A dashboard entry held entirely as strings. featured is a String here, while WSMenuSettings
     * keeps its featured value as an int.
     */
    public class WSDashboard {
        private String id;
        private String display_name;
        private String featured;
        private String content_type;
        private String display_type;

        public WSDashboard() {

        }

        public String getId() {
            return this.id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDisplay_name() {
            return this.display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public String getFeatured() {
            return this.featured;
        }

        public void setFeatured(String featured) {
            this.featured = featured;
        }

        public String getContent_type() {
            return this.content_type;
        }

        public void setContent_type(String content_type) {
            this.content_type = content_type;
        }

        public String getDisplay_type() {
            return this.display_type;
        }

        public void setDisplay_type(String display_type) {
            this.display_type = display_type;
        }
    }

    /**
     * Its settings are read and written through getSubMenuSettings and setSubMenuSettings, not
     * through getSettings and setSettings as in WSMenu.
     */
    public class WSSubMenu {
        private WSSubMenuSettings settings;
        private String type;

        public WSSubMenu() {
        }

        public WSSubMenuSettings getSubMenuSettings() {
            return this.settings;
        }

        public void setSubMenuSettings(WSSubMenuSettings sub_settings) {
            this.settings = sub_settings;
        }

        public String getType() {
            return this.type;
        }

        public void setType(String _type) {
            this.type = _type;
        }
    }

    /**
     * Holds no fields or behaviour beyond a no-argument constructor.
     */
    public class WSMenuMain {

        public WSMenuMain() {

        }

    }

    /**
     * Settings for one menu entry. It carries a subset of the same fields as WSSubMenuSettings
     * plus ids, URL, featured and hot-bar flags, and may nest further entries through
     * submenuentries.
     */
    public class WSMenuSettings {
        private String icon;
        private String title;
        private String pagetype;
        private String subentrytype;
        private String content_id;
        private String container_id;
        private String root_content_id;
        private String channel;
        /**
         * An int that defaults to 0, and addtohotbar defaults to false, until their setters are
         * called.
         */
        private int featured;
        private String item_id;
        private String search_query;
        private String parent_app_id;
        private boolean addtohotbar;
        private String url;
        /**
         * Read and written through getSubMenu and setSubMenu. It stays null when an entry has no
         * sub-entries.
         */
        private WSSubMenu[] submenuentries;

        public WSMenuSettings() {

        }

        public WSSubMenu[] getSubMenu() {
            return this.submenuentries;
        }

        public void setSubMenu(WSSubMenu[] sub_menu) {
            this.submenuentries = sub_menu;
        }

        public boolean isAddtohotbar() {
            return this.addtohotbar;
        }

        public void setAddtohotbar(boolean _addtohotbar) {
            this.addtohotbar = _addtohotbar;
        }

        public String getIcon() {
            return this.icon;
        }

        public void setIcon(String _icon) {
            this.icon = _icon;
        }

        public String getPagetype() {
            return this.pagetype;
        }

        public void setPagetype(String _page_type) {
            this.pagetype = _page_type;
        }

        public String getContent_id() {
            return this.content_id;
        }

        public void setContent_id(String content_id) {
            this.content_id = content_id;
        }

        public String getContainer_id() {
            return this.container_id;
        }

        public void setContainer_id(String container_id) {
            this.container_id = container_id;
        }

        public String getChannel() {
            return this.channel;
        }

        public void setChannel(String _channel) {
            this.channel = _channel;
        }

        public String getItem_id() {
            return this.item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String _title) {
            this.title = _title;
        }

        public String getParent_app_id() {
            return this.parent_app_id;
        }

        public void setParent_app_id(String _parent_app_id) {
            this.parent_app_id = _parent_app_id;
        }

        public String getSubentrytype() {
            return this.subentrytype;
        }

        public void setSubentrytype(String _sub_entry_type) {
            this.subentrytype = _sub_entry_type;
        }

        public String getRoot_content_id() {
            return this.root_content_id;
        }

        public void setRoot_content_id(String root_content_id) {
            this.root_content_id = root_content_id;
        }

        public String getSearch_query() {
            return this.search_query;
        }

        public void setSearch_query(String search_query) {
            this.search_query = search_query;
        }

        public int getFeatured() {
            return this.featured;
        }

        public void setFeatured(int _featured) {
            this.featured = _featured;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String _url) {
            this.url = _url;
        }
    }

    /**
     * The settings for one sub-menu entry. It keeps only display, page type, content and search
     * fields, with no nested entries of its own.
     */
    public class WSSubMenuSettings {
        private String icon;
        private String title;
        private String pagetype;
        private String subentrytype;
        private String content_id;
        private String channel;
        private String search_query;

        public WSSubMenuSettings() {

        }

        public String getIcon() {
            return this.icon;
        }

        public String getTitle() {
            return this.title;
        }

        public String getPagetype() {
            return this.pagetype;
        }

        public String getSubentrytype() {
            return this.subentrytype;
        }

        public String getContent_id() {
            return this.content_id;
        }

        public String getSearch_query() {
            return this.search_query;
        }

        public String getChannel() {
            return this.channel;
        }

        public void setIcon(String _icon) {
            this.icon = _icon;
        }

        public void setTitle(String _title) {
            this.title = _title;
        }

        public void setPagetype(String page_type) {
            this.pagetype = page_type;
        }

        public void setSubentrytype(String sub_entry_type) {
            this.subentrytype = sub_entry_type;
        }

        public void setContent_id(String content_id) {
            this.content_id = content_id;
        }

        public void setSearch_query(String search_query) {
            this.search_query = search_query;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }

    /**
     * App-wide flags and chat data. requiredfollow is set through setFollowing_needed and read
     * back through getRequiredfollow.
     */
    public class WSAppSettings {
        private boolean login_required;
        private String referer;
        private String chatid;
        private RequiredFollow requiredfollow;
        private String chat_api_key;
        /**
         * A separate field from the outer WSSettings.forgot_link. Inside this class the name
         * refers to this one, which toString prints.
         */
        private String forgot_link;
        private boolean login_enabled;

        public WSAppSettings() {

        }

        public boolean isLogin_required() {
            return login_required;
        }

        public void setLogin_required(boolean login_required) {
            this.login_required = login_required;
        }

        public void setReferer(String referer) {
            this.referer = referer;
        }

        public void setFollowing_needed(RequiredFollow requiredFollow) {
            this.requiredfollow = requiredFollow;
        }

        public void setChatid(String chatid) {
            this.chatid = chatid;
        }

        public void setChat_api_key(String chat_api_key) {
            this.chat_api_key = chat_api_key;
        }

        public String getReferer() {
            return this.referer;
        }

        public RequiredFollow getRequiredfollow() {
            return this.requiredfollow;
        }

        public String getChatid() {
            return this.chatid;
        }

        public String getChat_api_key() {
            return this.chat_api_key;
        }

        @Override
        public String toString() {
            // requiredfollow is printed through RequiredFollow's inherited Object.toString, which
            // shows the class name and a hash code rather than its fields. chat_api_key is
            // included as stored.
            return "WSAppSettings{" +
                    "login_required=" + login_required +
                    ", referer='" + referer + '\'' +
                    ", chatid='" + chatid + '\'' +
                    ", requiredfollow='" + requiredfollow + '\'' +
                    ", chat_api_key='" + chat_api_key + '\'' +
                    ", forgot_link='" + forgot_link + '\'' +
                    '}';
        }

        /**
         * Nested inside the inner WSAppSettings, so creating one needs an existing WSAppSettings
         * instance.
         */
        public class RequiredFollow {
            private String type;
            private String id;
            /**
             * An int rather than a boolean, set through setAllreadyFollowing and read through
             * getAlleadyFollowing. It defaults to 0.
             */
            private int allreadyfollowing;
            private String displaytype;

            public RequiredFollow() {

            }

            public void setType(String _type) {
                this.type = _type;
            }

            public void setDisplayType(String _display_type) {
                this.displaytype = _display_type;
            }

            public void setID(String _id) {
                this.id = _id;
            }

            public void setAllreadyFollowing(int _allready_following) {
                this.allreadyfollowing = _allready_following;
            }


            public String getType() {
                return this.type;
            }

            public String getDisplayType() {
                return this.displaytype;
            }

            public String getID() {
                return this.id;
            }

            public int getAlleadyFollowing() {
                return this.allreadyfollowing;
            }
        }
    }

}
