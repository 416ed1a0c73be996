/*
 * Holds one static, shared set of app configuration: identifiers, display texts, version data and
 * a style made of appearance flags, color strings and font settings. A caller fills a
 * GNTDefaultSettings, hands it to setInstance, which stores it and replaces a null color scheme or
 * null style part with a default, and later code reads it back through getInstance. GNTAppStyle
 * groups GNTAppAppearance, GNTAppColors and GNTAppFonts, whose getters turn stored strings and
 * numbers into usable values with fallbacks or minimums. getTopMargin and hasTopMargin read the
 * stored appearance to size the space above content.
 */
package com.ixlelio.gntutils;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

public class GNTDefaultSettings {

    /**
     * Null until setInstance runs; getInstance hands back this same reference, so changes made
     * through any caller's reference are seen by all callers.
     */
    private static GNTDefaultSettings instance;
    protected Context context;
    /**
     * These strings start empty except virtual_user_key and app_url, which start as null, so not
     * every getter here returns a non-null value; android_packagename is stored apart from
     * GNTAppStoreAndroid's android_package_name.
     */
    protected String configURL = "",
                     parent_app_id = "",
                     account_id = "",
                     master_app_id = "",
                     root_content_id = "",
                     appid = "",
                     google_api_key = "",
                     subscribed = "",
                     type = "",
                     appname = "",
                     appicon = "",
                     modified = "",
                     id = "",
                     display_name = "",
                     vanity = "",
                     display_description = "",
                     rating = "",
                     android_packagename = "",
                     virtual_user_key,
                     app_url,
                     version_name = "";

    /**
     * Stays 0 unless setVersion_code is called.
     */
    protected int version_code = 0;

    private String appimage = "";
    /**
     * Starts as null, unlike most text fields, and is stored apart from metainformation's
     * display_subtitle; setting one leaves the other unchanged.
     */
    protected String display_subtitle;
    /**
     * Each new settings object gets its own style with default appearance, colors and fonts;
     * setInstance relies on getStyle() being non-null when it checks those parts.
     */
    protected GNTAppStyle style = new GNTAppStyle();
    protected GNTMetaInformations metainformation = new GNTMetaInformations();
    /**
     * Defaults to DARK, while GNTAppAppearance.getColor_scheme falls back to LIGHT; the two
     * schemes are stored and read independently.
     */
    protected GNTAppColorScheme appColorScheme = GNTAppColorScheme.DARK;
    /**
     * The GNTAppStores made here starts with a null android entry, so getAppstores().getAndroid()
     * returns null until setAndroid is called.
     */
    protected GNTAppStores appstores = new GNTAppStores();

    /**
     * Returns null before the first setInstance call; both methods lock the class, so a caller of
     * this method never gets the reference while setInstance is still filling in defaults.
     */
    public static synchronized GNTDefaultSettings getInstance() {
        return instance;
    }


    public String getVirtual_user_key() {
        return virtual_user_key;
    }

    public void setVirtual_user_key(String virtual_user_key) {
        this.virtual_user_key = virtual_user_key;
    }

    public String getAppImage() {
        return appimage;
    }

    public void setAppImage(String app_image) {
        this.appimage = app_image;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getConfigURL() {
        return configURL;
    }

    public void setConfigURL(String configURL) {
        this.configURL = configURL;
    }

    public String getParent_app_id() {
        return parent_app_id;
    }

    public void setParent_app_id(String parent_app_id) {
        this.parent_app_id = parent_app_id;
    }

    public String getRoot_content_id() {
        return root_content_id;
    }

    public void setRoot_content_id(String root_content_id) {
        this.root_content_id = root_content_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getMaster_app_id() {
        return master_app_id;
    }

    public void setMaster_app_id(String master_app_id) {
        this.master_app_id = master_app_id;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getGoogle_api_key() {
        return google_api_key;
    }

    public void setGoogle_api_key(String google_api_key) {
        this.google_api_key = google_api_key;
    }

    public String getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(String subscribed) {
        this.subscribed = subscribed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppicon() {
        return appicon;
    }

    public void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getVanity() {
        return vanity;
    }

    public void setVanity(String vanity) {
        this.vanity = vanity;
    }

    public String getDisplay_description() {
        return display_description;
    }

    public void setDisplay_description(String display_description) {
        this.display_description = display_description;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getAndroid_packagename() {
        return android_packagename;
    }

    public void setAndroid_packagename(String android_packagename) {
        this.android_packagename = android_packagename;
    }

    public String getDisplay_subtitle() {
        return display_subtitle;
    }

    public void setDisplay_subtitle(String display_subtitle) {
        this.display_subtitle = display_subtitle;
    }

    public GNTAppStyle getStyle() {
        return style;
    }

    public void setStyle(GNTAppStyle style) {
        this.style = style;
    }

    public GNTMetaInformations getMetainformation() {
        return metainformation;
    }

    public void setMetainformation(GNTMetaInformations metainformation) {
        this.metainformation = metainformation;
    }

    public GNTAppColorScheme getAppColorScheme() {
        return appColorScheme;
    }

    public void setAppColorScheme(GNTAppColorScheme appColorScheme) {
        this.appColorScheme = appColorScheme;
    }

    public GNTAppStores getAppstores() {
        return appstores;
    }

    public void setAppstores(GNTAppStores appstores) {
        this.appstores = appstores;
    }

    /**
     * Renders every field, context included under the label activity, and nests the toString
     * output of style, metainformation and appstores; null fields print as null.
     */
    @Override
    public String toString() {
        return "GNTDefaultSettings{" +
                "activity=" + context +
                ", configURL='" + configURL + '\'' +
                ", parent_app_id='" + parent_app_id + '\'' +
                ", account_id='" + account_id + '\'' +
                ", master_app_id='" + master_app_id + '\'' +
                ", appid='" + appid + '\'' +
                ", google_api_key='" + google_api_key + '\'' +
                ", subscribed='" + subscribed + '\'' +
                ", type='" + type + '\'' +
                ", appname='" + appname + '\'' +
                ", appicon='" + appicon + '\'' +
                ", modified='" + modified + '\'' +
                ", id='" + id + '\'' +
                ", display_name='" + display_name + '\'' +
                ", vanity='" + vanity + '\'' +
                ", display_description='" + display_description + '\'' +
                ", rating='" + rating + '\'' +
                ", android_packagename='" + android_packagename + '\'' +
                ", version_name='" + version_name + '\'' +
                ", version_code=" + version_code +
                ", virtual_user_key='" + virtual_user_key + '\'' +
                ", app_url='" + app_url + '\'' +
                ", display_subtitle='" + display_subtitle + '\'' +
                ", style=" + style +
                ", metainformation=" + metainformation +
                ", appColorScheme=" + appColorScheme +
                ", appstores=" + appstores +
                '}';
    }

    /**
     * With Gson's SerializedName, the lowercase JSON strings light, dark, black and white map to
     * these constants and are written back in that form; an unrecognized string is read as null,
     * which setInstance then replaces with DARK.
     */
    public enum GNTAppColorScheme {
        @SerializedName("light")
        LIGHT,
        @SerializedName("dark")
        DARK,
        @SerializedName("black")
        BLACK,
        @SerializedName("white")
        WHITE
    }

    /**
     * Stores the given object as the shared instance and then repairs it in place: since instance
     * and defaultSettings are the same reference afterward, each branch below either sets a part
     * back to itself or swaps a null part for a new default object. Passing null, or an object
     * whose style is null, ends in a NullPointerException after instance has already been
     * replaced.
     */
    public static synchronized void setInstance(GNTDefaultSettings defaultSettings) {

        instance = defaultSettings;
        // A null scheme becomes DARK, the same value a new object starts with; a scheme that is
        // set is kept.
        getInstance().appColorScheme = defaultSettings.appColorScheme == null ? GNTAppColorScheme.DARK : defaultSettings.appColorScheme;

        // All three parts are handled the same way, so later reads such as getTopMargin's
        // getAppearance() get an object rather than null. A replaced part carries only its class
        // defaults, e.g. a null colors becomes a GNTAppColors whose strings are all null, so its
        // getters return their fallback colors.
        if (defaultSettings.getStyle().getAppearance() != null) {
            getInstance().getStyle().setAppearance(defaultSettings.getStyle().getAppearance());
        } else {
            getInstance().getStyle().setAppearance(new GNTAppAppearance());
        }

        if (defaultSettings.getStyle().getColors() != null) {
            getInstance().getStyle().setColors(defaultSettings.getStyle().getColors());
        } else {
            getInstance().getStyle().setColors(new GNTAppColors());
        }

        if (defaultSettings.getStyle().getFonts() != null) {
            getInstance().getStyle().setFonts(defaultSettings.getStyle().getFonts());
        } else {
            getInstance().getStyle().setFonts(new GNTAppFonts());
        }
    }

    /**
     * Adds up the space to leave above content, in whatever units GNTBaseUtils returns. The status
     * bar height counts only on API 19 (KITKAT) and later; the toolbar height plus 10 is added
     * only when the navigation bar is shown and its opacity is not exactly 0. Example: status bar
     * 24 and toolbar 56 give 24 + 56 + 10 = 90; with the navigation bar hidden the result is 24.
     */
    public int getTopMargin(Context context) {
        int margintop = 0;

        // Dereferenced below without a null test, so the style must hold an appearance, as
        // setInstance ensures.
        GNTAppAppearance appearance = this.getStyle().getAppearance();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            margintop = GNTBaseUtils.getStatusBarHeight(context);

        // The opacity test is an exact float comparison: 0.0 means no toolbar space, while any
        // other value, even 0.01 or a negative one, counts as visible.
        if (!appearance.isNavigation_bar_hidden()  &&
                appearance.getNavigationbar_opacity() != 0) {
            margintop += GNTBaseUtils.getToolbarBarHeight(context) + 10;
        }

        return margintop;
    }
    
    /**
     * Uses the same navigation-bar condition as getTopMargin but leaves out the status bar, so it
     * can return false while getTopMargin returns a nonzero status bar height.
     */
    public boolean hasTopMargin(Context context) {
        boolean hasMargin = false;
        GNTAppAppearance appearance = this.getStyle().getAppearance(); 
        if (!appearance.isNavigation_bar_hidden()  &&
                appearance.getNavigationbar_opacity() != 0) {
            hasMargin = true;
        }
        return hasMargin;
    }
    
    /**
     * Static nested, so it can be created on its own, unlike the inner GNTAppStyle that holds it.
     * Bars and sidebar start shown, both opacities start at 1, and color_scheme starts at LIGHT.
     */
    public static class GNTAppAppearance {
        protected GNTAppColorScheme color_scheme = GNTAppColorScheme.LIGHT;
        protected boolean status_bar_hidden = false,
                          navigation_bar_hidden = false,
                          hot_bar_hidden = false,
                          sidebar_hidden = false,
                          is_fullscreen = false;
        /**
         * No range is enforced on either opacity; getTopMargin only tells exactly 0 apart from
         * every other value.
         */
        protected float navigationbar_opacity = 1,
                        hotbar_opacity = 1;

        /**
         * Falls back to LIGHT when the field was set to null, so callers always get a constant.
         */
        public GNTAppColorScheme getColor_scheme() {
            return this.color_scheme == null ? GNTAppColorScheme.LIGHT : this.color_scheme;
        }

        public void setColor_scheme(GNTAppColorScheme color_scheme) {
            this.color_scheme = color_scheme;
        }

        public boolean isStatus_bar_hidden() {
            return status_bar_hidden;
        }

        public void setStatus_bar_hidden(boolean status_bar_hidden) {
            this.status_bar_hidden = status_bar_hidden;
        }

        public boolean isNavigation_bar_hidden() {
            return navigation_bar_hidden;
        }

        public void setNavigation_bar_hidden(boolean navigation_bar_hidden) {
            this.navigation_bar_hidden = navigation_bar_hidden;
        }

        public boolean isHot_bar_hidden() {
            return hot_bar_hidden;
        }

        public void setHot_bar_hidden(boolean hot_bar_hidden) {
            this.hot_bar_hidden = hot_bar_hidden;
        }

        public float getHotbar_opacity() {
            return hotbar_opacity;
        }

        public void setHotbar_opacity(float hotbar_opacity) {
            this.hotbar_opacity = hotbar_opacity;
        }

        public float getNavigationbar_opacity() {
            return navigationbar_opacity;
        }

        public void setNavigationbar_opacity(float navigationbar_opacity) {
            this.navigationbar_opacity = navigationbar_opacity;
        }

        public boolean isSidebar_hidden() {
            return sidebar_hidden;
        }

        public void setSidebar_hidden(boolean sidebar_hidden) {
            this.sidebar_hidden = sidebar_hidden;
        }

        public boolean is_fullscreen() {
            return is_fullscreen;
        }

        public void setIs_fullscreen(boolean is_fullscreen) {
            this.is_fullscreen = is_fullscreen;
        }

        @Override
        public String toString() {
            return "GNTAppAppearance{" +
                    "color_scheme=" + color_scheme +
                    ", status_bar_hidden=" + status_bar_hidden +
                    ", navigation_bar_hidden=" + navigation_bar_hidden +
                    ", hot_bar_hidden=" + hot_bar_hidden +
                    ", navigationbar_opacity=" + navigationbar_opacity +
                    ", hotbar_opacity=" + hotbar_opacity +
                    ", sidebar_hidden=" + sidebar_hidden +
                    '}';
        }
    }

    /**
     * Keeps colors as strings, null until set, and converts on every read: each getter passes its
     * string and a fixed hex fallback to parseColor, so a bad value reaches callers as the
     * fallback color rather than as an exception.
     */
    public static class GNTAppColors {
        protected String dark_primary_color,
                primary_color,
                primary_text_color,
                text_hint_color,
                light_primary_color,
                divider_color,
                secondary_text_color,
                accent_color,
                text_icons_color;

        /**
         * Parsing happens on each call and nothing is cached, so a setter's new string takes
         * effect on the next read.
         */
        public int getPrimary_color() {
            return parseColor(primary_color, "#607D8B");
        }

        public void setPrimary_color(String primary_color) {
            this.primary_color = primary_color;
        }

        public int getDark_primary_color() {
            return parseColor(dark_primary_color, "#455A64");
        }

        public void setDark_primary_color(String dark_primary_color) {
            this.dark_primary_color = dark_primary_color;
        }

        public int getPrimary_text_color() {
            return parseColor(primary_text_color, "#212121");
        }

        public void setPrimary_text_color(String primary_text_color) {
            this.primary_text_color = primary_text_color;
        }

        public int getText_hint_color() {
            return parseColor(text_hint_color, "#B6B6B6");
        }

        public void setText_hint_color(String text_hint_color) {
            this.text_hint_color = text_hint_color;
        }

        public int getLight_primary_color() {
            return parseColor(light_primary_color, "#CFD8DC");
        }

        public void setLight_primary_color(String light_primary_color) {
            this.light_primary_color = light_primary_color;
        }

        public int getDivider_color() {
            return parseColor(divider_color, "#B6B6B6");
        }

        public void setDivider_color(String divider_color) {
            this.divider_color = divider_color;
        }

        public int getSecondary_text_color() {
            return parseColor(secondary_text_color, "#727272");
        }

        public void setSecondary_text_color(String secondary_text_color) {
            this.secondary_text_color = secondary_text_color;
        }

        public int getAccent_color() {
            return parseColor(accent_color, "#9E9E9E");
        }

        public void setAccent_color(String accent_color) {
            this.accent_color = accent_color;
        }

        public int getText_icons_color() {
            return parseColor(text_icons_color, "#FFFFFF");
        }

        public void setText_icons_color(String text_icons_color) {
            this.text_icons_color = text_icons_color;
        }

        /**
         * Returns the ARGB int that Color.parseColor gives, e.g. 0xFFFF0000 for #FF0000, since the
         * six-digit form gets full alpha. A null, empty or unknown string makes parseColor throw,
         * and catching Throwable sends that case to default_color. The fallbacks passed in this
         * class are fixed literals that parse; a default_color that did not parse would throw out
         * of this method.
         */
        private int parseColor(String color, String default_color) {
            int parsedColor;
            try {
                parsedColor = Color.parseColor(color);
            } catch (Throwable e) {
                parsedColor = Color.parseColor(default_color);
            }
            return parsedColor;
        }

        @Override
        public String toString() {
            return "GNTAppColors{" +
                    "dark_primary_color='" + dark_primary_color + '\'' +
                    ", primary_color='" + primary_color + '\'' +
                    ", primary_text_color='" + primary_text_color + '\'' +
                    ", text_hint_color='" + text_hint_color + '\'' +
                    ", light_primary_color='" + light_primary_color + '\'' +
                    ", divider_color='" + divider_color + '\'' +
                    ", secondary_text_color='" + secondary_text_color + '\'' +
                    ", accent_color='" + accent_color + '\'' +
                    ", text_icons_color='" + text_icons_color + '\'' +
                    '}';
        }
    }

    /**
     * Static nested holder of font names and sizes; names are stored as given with no check that
     * they resolve, and the primary names carry file extensions while the secondary ones do not.
     */
    public static class GNTAppFonts {
        protected String primaryFont = "FuturaCondensed.otf",
                primaryFontBold = "FuturaCondensedExtraBold.ttf",
                primaryFontItalic = "FuturaMediumItalic.otf",
                secondaryFont = "HelveticaNeue",
                secondaryFontBold = "HelveticaNeue-Bold",
                secondaryFontItalic = "HelveticaNeue-Italic";
        /**
         * Stored as raw values; the getters apply the minimums.
         */
        protected int android_primary_font_size = 16,android_secondary_font_size = 12;

        public String getPrimaryFont() {
            return primaryFont;
        }

        public void setPrimaryFont(String primaryFont) {
            this.primaryFont = primaryFont;
        }

        public String getPrimaryFontBold() {
            return primaryFontBold;
        }

        public void setPrimaryFontBold(String primaryFontBold) {
            this.primaryFontBold = primaryFontBold;
        }

        public String getPrimaryFontItalic() {
            return primaryFontItalic;
        }

        public void setPrimaryFontItalic(String primaryFontItalic) {
            this.primaryFontItalic = primaryFontItalic;
        }

        /**
         * Returns at least 14: a stored 10 or a negative number reads back as 14, while 18 stays
         * 18. The setter stores any value, so toString can show a size below what this getter
         * returns.
         */
        public int getAndroid_primary_font_size() {

           return android_primary_font_size > 14 ? android_primary_font_size : 14;
        }

        public void setAndroid_primary_font_size(int android_primary_font_size) {
            this.android_primary_font_size = android_primary_font_size;
        }

        public String getSecondaryFont() {
            return secondaryFont;
        }

        public void setSecondaryFont(String secondaryFont) {
            this.secondaryFont = secondaryFont;
        }

        public String getSecondaryFontBold() {
            return secondaryFontBold;
        }

        public void setSecondaryFontBold(String secondaryFontBold) {
            this.secondaryFontBold = secondaryFontBold;
        }

        public String getSecondaryFontItalic() {
            return secondaryFontItalic;
        }

        public void setSecondaryFontItalic(String secondaryFontItalic) {
            this.secondaryFontItalic = secondaryFontItalic;
        }

        /**
         * Same clamp with a floor of 12, which is also the starting value: 8 reads as 12, 13 stays
         * 13.
         */
        public int getAndroid_secondary_font_size() {
            return android_secondary_font_size > 12 ? android_secondary_font_size : 12;
        }

        public void setAndroid_secondary_font_size(int android_secondary_font_size) {
            this.android_secondary_font_size = android_secondary_font_size;
        }

        @Override
        public String toString() {
            return "GNTAppFonts{" +
                    "primaryFont='" + primaryFont + '\'' +
                    ", primaryFontBold='" + primaryFontBold + '\'' +
                    ", primaryFontItalic='" + primaryFontItalic + '\'' +
                    ", primaryFont_size=" + android_primary_font_size +
                    ", secondaryFont='" + secondaryFont + '\'' +
                    ", secondaryFontBold='" + secondaryFontBold + '\'' +
                    ", secondaryFontItalic='" + secondaryFontItalic + '\'' +
                    ", secondaryFont_size=" + android_secondary_font_size +
                    '}';
        }
    }

    /**
     * Inner, non-static class, so an instance needs an enclosing GNTDefaultSettings, as in
     * settings.new GNTAppStoreAndroid(). The package name starts empty and indexing starts off.
     */
    public class GNTAppStoreAndroid {
        private String android_package_name = "";
        private boolean enable_google_app_indexing = false;

        public String getAndroid_package_name() {
            return android_package_name;
        }

        public void setAndroid_package_name(String android_package_name) {
            this.android_package_name = android_package_name;
        }

        public boolean isEnable_google_app_indexing() {
            return enable_google_app_indexing;
        }

        public void setEnable_google_app_indexing(boolean enable_google_app_indexing) {
            this.enable_google_app_indexing = enable_google_app_indexing;
        }

        @Override
        public String toString() {
            return "GNTAppStoreAndroid{" +
                    "android_package_name='" + android_package_name + '\'' +
                    ", enable_google_app_indexing=" + enable_google_app_indexing +
                    '}';
        }
    }

    /**
     * Inner class tied to its GNTDefaultSettings; each new style starts with its own default
     * appearance, colors and fonts, and the setters accept null, which setInstance later replaces.
     */
    public class GNTAppStyle {

        protected GNTAppAppearance appearance = new GNTAppAppearance();
        protected GNTAppColors colors = new GNTAppColors();
        protected GNTAppFonts fonts = new GNTAppFonts();

        public GNTAppAppearance getAppearance() {
            return this.appearance;
        }

        public void setAppearance(GNTAppAppearance appearance) {
            this.appearance = appearance;
        }

        public GNTAppColors getColors() {
            return this.colors;
        }

        public void setColors(GNTAppColors colors) {
            this.colors = colors;
        }

        public GNTAppFonts getFonts() {
            return this.fonts;
        }

        public void setFonts(GNTAppFonts fonts) {
            this.fonts = fonts;
        }

        @Override
        public String toString() {
            return "GNTStyle [appearance = " + appearance + ", colors = " + colors + ", fonts = " + fonts + "]";
        }

    }

    /**
     * Inner class with one entry, android, which has no default and stays null until set; toString
     * then prints android=null.
     */
    public class GNTAppStores {

        private GNTAppStoreAndroid android;

        public GNTAppStoreAndroid getAndroid() {
            return android;
        }

        public void setAndroid(GNTAppStoreAndroid android) {
            this.android = android;
        }


        @Override
        public String toString() {
            return "GNTAppStores{" +
                    "android=" + android +
                    '}';
        }
    }

    /**
     * Inner class whose display_name, display_subtitle and display_description are stored apart
     * from the same-named fields of the enclosing settings, so changing one set does not change
     * the other. display_name starts with a fixed non-empty text, the other two empty.
     */
    public class GNTMetaInformations {

        protected String display_name = "Worldshaking",
                display_subtitle = "",
                display_description = "";

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public String getDisplay_subtitle() {
            return display_subtitle;
        }

        public void setDisplay_subtitle(String display_subtitle) {
            this.display_subtitle = display_subtitle;
        }

        public String getDisplay_description() {
            return display_description;
        }

        public void setDisplay_description(String display_description) {
            this.display_description = display_description;
        }

        @Override
        public String toString() {
            return "GNTMetaInformations{" +
                    "display_name='" + display_name + '\'' +
                    ", display_subtitle='" + display_subtitle + '\'' +
                    ", display_description='" + display_description + '\'' +
                    '}';
        }
    }

}
