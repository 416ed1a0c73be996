/*
 * Shows web content in a WebView fragment from one of three sources: a Content fetched by id
 * through the SDK, a Content passed in, or a plain URL. The factories set fields before the
 * fragment is attached, and onCreate restores them after a re-creation. onCreateView then styles
 * the views, configures the WebView through initWebView and loads the first source that is set, in
 * the order id, content, url. HTML loads inline with the back/forward/reload bar hidden, while
 * link content loads as a URL with a Referer header and the bar shown. After every page load
 * mClient injects CSS colours picked from the app colour scheme. For URLs containing "map", a
 * second chrome client turns geolocation prompts into a runtime permission request with code 4.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.helper.WSUtils;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;

import java.util.HashMap;
import java.util.Map;

/**
 * Use the {@link WSWebFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WSWebFragment extends WSFragment {

    /**
     * Read only by getRemoteContent, so it must be set whenever a content id is given.
     */
    private WorldShakingSDK mSDK;
    /**
     * When non-null this wins over mContent and mUrl in onCreateView, even if those are also set.
     */
    private String mContentID = null;
    private int mType;
    private View mBottomBar;
    private View mWebViewForward;
    private View mWebViewBack;
    private View mWebViewReload;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private Content mContent;
    /**
     * The pending geolocation callback and its origin, stored by mWebChromeClientGPS and answered
     * later in onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback mCallback;
    private String mOrgin;
    private Post mPost;
    private GNTDefaultSettings.GNTAppStyle mStyle;
    /**
     * Null until onCreateOptionsMenu runs, which can happen before or after content loads, so the
     * loaders check it for null before toggling it.
     */
    private MenuItem mOpenInBrowser;
    private String mUrl;
    private WSWebFragment mFragment;

    /* Default constructor used to instantiate the Fragment by Android*/
    public WSWebFragment() {
        // Required empty public constructor
        setHasOptionsMenu(true);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using a web content.
     *
     * @param sdk SDK to run webserices
     * @param id  Content ID
     * @return A new instance of fragment WSWebFragment with content.
     */
    public static WSWebFragment newInstance(WorldShakingSDK sdk,
                                            String id,
                                            String url,
                                            GNTDefaultSettings.GNTAppStyle style) {
        // With both an id and a URL, onCreateView fetches the id and never loads the URL.
        WSWebFragment fragment = new WSWebFragment();
        fragment.setSDK(sdk);
        fragment.setUrl(url);
        fragment.setContentID(id);
        fragment.setStyle(style);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using a web content.
     *
     * @param sdk SDK to run webserices
     * @return A new instance of fragment WSWebFragment with content.
     */
    public static WSWebFragment newInstance(WorldShakingSDK sdk,
                                            String url,
                                            GNTDefaultSettings.GNTAppStyle style) {
        // Loads through adaptUrlContent: bar hidden and no Referer header.
        WSWebFragment fragment = new WSWebFragment();
        fragment.setSDK(sdk);
        fragment.setUrl(url);
        fragment.setStyle(style);
        return fragment;
    }

    /**
     * A Content of type "wshtmlpage" is shown as inline HTML; any other type has its content
     * loaded as a URL.
     */
    public static WSWebFragment newInstance(Content content, GNTDefaultSettings.GNTAppStyle style) {
        WSWebFragment fragment = new WSWebFragment();
        fragment.setContent(content);
        fragment.setStyle(style);
        return fragment;
    }

    public static WSWebFragment newInstance(Post post, GNTDefaultSettings.GNTAppStyle style) {
        WSWebFragment fragment = new WSWebFragment();
        fragment.setPost(post);
        fragment.setStyle(style);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system: the inputs of newInstance come back from onSaveInstanceState;
        // the style is the app's, which every caller passes.
        if (savedInstanceState != null) {
            mContentID = savedInstanceState.getString("content_id");
            mUrl = savedInstanceState.getString("url");
            // Gson writes a null mContent as the string "null", which fromJson reads back as null,
            // so a fragment that had no content still restores mContent as null.
            mContent = new Gson().fromJson(savedInstanceState.getString("content"), Content.class);
            mStyle = GNTDefaultSettings.getInstance().getStyle();
            mSDK = restoredSDK();
        }
    }

    /**
     * A given Content (a link, the forgot-password page) often has no id to fetch it again by, so
     * it is kept as JSON, as WSFragmentActivity receives it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content_id", mContentID);
        outState.putString("url", mUrl);
        // Content is stored as JSON because a Bundle cannot hold it directly; onCreate reverses
        // this with the same Gson mapping.
        outState.putString("content", new Gson().toJson(mContent));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, null);

        mWebView = (WebView) view.findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mWebViewForward = view.findViewById(R.id.webview_forward);

        // The WebView background comes from the global style, not from mStyle.
        mWebView.setBackgroundColor(GNTDefaultSettings.getInstance()
                .getStyle().getColors().getPrimary_color());

        mWebViewBack = view.findViewById(R.id.webview_back);
        mWebViewReload = view.findViewById(R.id.webview_refresh);

        mBottomBar = view.findViewById(R.id.bottom_bar);
        // mStyle must be set through a factory (or onCreate after a re-creation) before the view is
        // created, because it is dereferenced here and in initWebView and onPageFinished.
        int dark_primary_color = mStyle.getColors().getDark_primary_color();

        // The BLACK scheme gives a black bar; every other scheme uses mStyle's dark primary
        // colour.
        mBottomBar.setBackgroundColor(GNTDefaultSettings.getInstance().getStyle().getAppearance()
                .getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)
                ? Color.BLACK : dark_primary_color);
        mBottomBar.setAlpha(.9f);
        mFragment = this;
        initWebView();

        // Sources are checked in this order; if none is set, nothing loads.
        if (mContentID != null) {
            getRemoteContent();
        } else if (mContent != null) {
            // Passed-in content uses the type "wshtmlpage" for inline HTML, while fetched content
            // uses "htmlpages" and "content" in getRemoteContent.
            if (mContent.getType().equals("wshtmlpage")) {
                loadContent(mContent);
            } else {
                loadURL(mContent.getContent());
            }
        } else if (mUrl != null) {
            adaptUrlContent(mUrl);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops items already in the menu, so only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.webfragment_menu, menu);
        mOpenInBrowser = menu.findItem(R.id.action_open_in_browser);
        // Hidden by default and shown only for non-HTML Content; for fetched content, loadURL and
        // loadContent set visibility later because the content arrives after the menu.
        mOpenInBrowser.setVisible(false);
        if(mContent != null) {
            if (!mContent.getType().equals("wshtmlpage")) {
                mOpenInBrowser.setVisible(true);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        if (item.getItemId() == R.id.action_open_in_browser) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The item is shown only while mContent holds a URL, so its content is taken as the
            // address to open.
            i.setData(Uri.parse(mContent.getContent()));
            startActivity(i);
            result = false;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Method used to load the HTML of incoming content into the WebView
     * and hide the bottom navigation bar.
     *
     * @param content Incoming content.
     */
    private void loadContent(Content content) {

        try {
            // With a null base URL the HTML has no origin to resolve relative links against; the
            // text is decoded as UTF-8.
            mWebView.loadDataWithBaseURL(null, content.getContent(), "text/html",
                    "utf-8", null);
            mBottomBar.setVisibility(View.GONE);

            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    mWebView.getLayoutParams();

            // Only the bottom margin is zeroed, so left, top and right stay as in the layout while
            // the bottom bar is gone.
            layoutParams.setMargins(layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.rightMargin, 0);

            mWebView.setLayoutParams(layoutParams);

            if (mOpenInBrowser != null) {
                mOpenInBrowser.setVisible(false);
            }
        } catch (Exception ex) {
            // Any failure, such as layout params that are not RelativeLayout params, is printed
            // and swallowed, leaving the steps done before it in place.
            ex.printStackTrace();
        }
    }

    /**
     * Loads a plain URL like loadURL but with the bar hidden, no Referer header and no map check,
     * and it leaves the browser item hidden.
     */
    private void adaptUrlContent(String url) {

        mBottomBar.setVisibility(View.GONE);

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                mWebView.getLayoutParams();

        layoutParams.setMargins(layoutParams.leftMargin,
                layoutParams.topMargin,
                layoutParams.rightMargin, 0);

        mWebView.setLayoutParams(layoutParams);
        mWebView.loadUrl(url);

        if (mOpenInBrowser != null) {
            mOpenInBrowser.setVisible(false);
        }
    }

    /**
     * Method used to load incoming URL into the fragment WebView,
     * sending the configured referer header.
     *
     * @param url Incoming URL.
     */
    private void loadURL(String url) {
        // This is a substring test, so a URL with "maps" or "sitemap" anywhere in it also matches.
        // Once installed, the GPS client stays for every later page.
        if(url.contains("map")){
            mWebView.setWebChromeClient(mWebChromeClientGPS);
        }

        Map<String, String> extraHeaders = new HashMap<>();

        try {
            // If reading the Referer throws, the header is left out and the URL still loads.
            extraHeaders.put("Referer", WSSettings.defaultSettings.getSettings().getReferer());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The extra headers go only on this request; navigations that mClient reloads through
        // view.loadUrl(url) carry none.
        mWebView.loadUrl(url, extraHeaders);
        if (mOpenInBrowser != null) {
            mOpenInBrowser.setVisible(true);
        }
    }

    /**
     * Method used to get remote content through the SDK.
     * It is called if a content ID was provided.
     */
    private void getRemoteContent() {
        /* Query options */
        ArrayMap<String, String> options = new ArrayMap<>();
        // The only query option is the content id.
        options.put("id", mContentID);

        /* Executing request with callback*/
        mSDK.getContent(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
            @Override
            public void onSuccess(Content content) {
                // Stored before loading so the menu, the geolocation check and onSaveInstanceState
                // see the fetched content.
                mContent = content;
                switch (content.getType()) {
                    case "url":
                    case "links":
                        loadURL(content.getContent());
                        break;
                    case "htmlpages":
                    case "content":
                        loadContent(content);
                        break;
                    // Any unknown type shows the localized no_content string as an HTML page
                    // instead of leaving the view blank.
                    default:
                        Content no_content = new Content();
                        no_content.setContent(getString(R.string.no_content));
                        loadContent(no_content);
                }
            }

            @Override
            public void onError(Throwable error) {
                // Errors are only printed; the WebView stays empty and the bar stays visible.
                error.printStackTrace();
            }
        }, "web");
    }

    /**
     * Method to initialize WebView.
     */
    private void initWebView() {
        // This default client is replaced by mWebChromeClientGPS when loadURL sees a map URL.
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // MULTIPLY tints the progress drawable with the accent colour.
        mProgressBar.getProgressDrawable().setColorFilter(
                mStyle.getColors().getAccent_color(), PorterDuff.Mode.MULTIPLY);

        mWebViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked first so a tap with no history does nothing.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        mWebViewForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        mWebViewReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.reload();
            }
        });
    }

    /**
     * This client contains different functionalities such as
     * to perform functions upon the WebPage finishing loading.
     */
    private WebViewClient mClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // These schemes are handed to another app through ACTION_VIEW instead of being loaded
            // in the WebView.
            if (url.startsWith("market://")
                    || url.startsWith("vnd:youtube")
                    || url.startsWith("tel:")
                    || url.startsWith("mailto:")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } else {
                // Every other URL reloads in this WebView; returning true tells the WebView the
                // app handled the navigation.
                view.loadUrl(url);
            }

            return true;
        }

        /**
         * After the web page finish loading, this method injects custom
         * css for a more native-feeling WebView.
         * Uses injectCSS method.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            // Each of the four scheme branches turns ARGB ints into "#RRGGBB". For example,
            // 0xFF3F51B5 & 0xFFFFFF is 0x3F51B5, which formats as "#3F51B5". A scheme matching
            // none of the branches injects no CSS.
            if (mStyle.getAppearance().getColor_scheme()
                    .equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
                int intHeaderColor = mStyle.getColors().getText_icons_color();
                int intTextColor = mStyle.getColors().getPrimary_text_color();
                String hexHeaderColor = String.format("#%06X", 0xFFFFFF & intHeaderColor);
                String hexTextColor = String.format("#%06X", 0xFFFFFF & intTextColor);
                // BLACK uses a fixed pure-black page background, "#000000", not a style colour.
                String hexBackgroundColor = String.format("#%06X", 0x000000);

                injectCSS(hexHeaderColor, hexTextColor, hexBackgroundColor);
            }

            if (mStyle.getAppearance().getColor_scheme()
                    .equals(GNTDefaultSettings.GNTAppColorScheme.WHITE)) {
                int intHeaderColor = mStyle.getColors().getText_icons_color();
                int intTextColor = mStyle.getColors().getPrimary_text_color();
                // WHITE and LIGHT both use the light primary colour for the background; DARK uses
                // the dark primary colour.
                int intBackgroundColor = mStyle.getColors().
                        getLight_primary_color();
                String hexHeaderColor = String.format("#%06X", 0xFFFFFF & intHeaderColor);
                String hexTextColor = String.format("#%06X", 0xFFFFFF & intTextColor);
                String hexBackgroundColor = String.format("#%06X", 0xFFFFFF & intBackgroundColor);

                injectCSS(hexHeaderColor, hexTextColor, hexBackgroundColor);
            }

            if (mStyle.getAppearance().getColor_scheme()
                    .equals(GNTDefaultSettings.GNTAppColorScheme.DARK)) {
                int intHeaderColor = mStyle.getColors().getText_icons_color();
                int intTextColor = mStyle.getColors().getPrimary_text_color();
                int intBackgroundColor = mStyle.getColors().
                        getDark_primary_color();
                String hexHeaderColor = String.format("#%06X", 0xFFFFFF & intHeaderColor);
                String hexTextColor = String.format("#%06X", 0xFFFFFF & intTextColor);
                String hexBackgroundColor = String.format("#%06X", 0xFFFFFF & intBackgroundColor);

                injectCSS(hexHeaderColor, hexTextColor, hexBackgroundColor);
            }

            if (mStyle.getAppearance().getColor_scheme()
                    .equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT)) {
                int intHeaderColor = mStyle.getColors().getText_icons_color();
                int intTextColor = mStyle.getColors().getPrimary_text_color();
                int intBackgroundColor = mStyle.getColors().
                        getLight_primary_color();
                String hexHeaderColor = String.format("#%06X", 0xFFFFFF & intHeaderColor);
                String hexTextColor = String.format("#%06X", 0xFFFFFF & intTextColor);
                String hexBackgroundColor = String.format("#%06X", 0xFFFFFF & intBackgroundColor);

                injectCSS(hexHeaderColor, hexTextColor, hexBackgroundColor);
            }
            // Runs after the injection for every scheme.
            super.onPageFinished(view, url);
        }
    };

    /**
     * Injects custom CSS into the loaded page through JavaScript, setting
     * the background color, text colors and margins.
     *
     * @param header_color     Color of header HTML tags.
     * @param text_color       Color of text HTML tags.
     * @param background_color Background color for WebView.
     */
    private void injectCSS(String header_color, String text_color, String background_color) {

        try {
            // Creating CSS
            String margin = "20px";
            // Header colour is applied to h1 through h5 only; h6 keeps the page's own colour.
            String css = "body {\n"
                    + "    background-color: " + background_color + ";\n"
                    + "    color: " + text_color + ";\n"
                    + "    margin: " + margin + ";\n"
                    + "}"
                    + "h1 {"
                    + "       color: " + header_color + ";"
                    + "}"
                    + "h2 {"
                    + "       color: " + header_color + ";"
                    + "}"
                    + "h3 {"
                    + "       color: " + header_color + ";"
                    + "}"
                    + "h4 {"
                    + "       color: " + header_color + ";"
                    + "}"
                    + "h5 {"
                    + "       color: " + header_color + ";"
                    + "}";

            // Converting the CSS to base64.
            // This is used during javascript injection to the webpage.
            byte[] data = css.getBytes();
            // NO_WRAP keeps the Base64 on one line so it can sit inside the single-quoted
            // JavaScript string, and window.atob decodes it back in the page.
            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

            // Injecting the CSS to the website.
            mWebView.loadUrl("javascript:(function() {"
                    + "var parent = document.getElementsByTagName('head').item(0);"
                    + "var style = document.createElement('style');"
                    + "style.type = 'text/css';"
                    + "style.innerHTML = window.atob('" + base64 + "');"
                    + "parent.appendChild(style)"
                    + "})()");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the result of the location permission request to the
     * pending geolocation callback.
     *
     * @param requestCode  Used to filter the source of the request
     * @param permissions  Permissions that were requested
     * @param grantResults State of the permissions after requesting
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 4 is the request code sent by mWebChromeClientGPS, so only that request is answered
        // here.
        if (requestCode == 4) {
            // The grant is re-read through WSUtils.checkPermission rather than from grantResults.
            if (WSUtils.checkPermission(mActivity)) {
                // The last argument, false, stops the WebView from remembering the decision, so
                // the page is asked again on its next request.
                mCallback.invoke(mOrgin, true, false);
            } else {
                mCallback.invoke(mOrgin, false, false);
            }

        }
    }

    /**
     * This client shows the loading progress of the WebPage.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Shown on every progress update and hidden at 100, so each new navigation shows it
            // again.
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);

            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

    };

    /**
     * This client shows the loading progress of the WebPage and
     * handles geolocation permission prompts for map pages.
     */
    private WebChromeClient mWebChromeClientGPS = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);

            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Checks mContent rather than the current page. mContent is set on every path into
            // loadURL, the only place this client is installed.
            if(mContent.getContent().contains("map")) {
                if (!WSUtils.checkPermission(mActivity)) {
                    // The callback and origin are kept until the asynchronous result arrives in
                    // onRequestPermissionsResult with code 4.
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 4);
                    mCallback = callback;
                    mOrgin = origin;
                } else {
                    // Permission is already held, so the origin is allowed at once without
                    // remembering the decision.
                    callback.invoke(origin, true, false);
                }
            }
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    };

    /* GETTERS AND SETTERS */
    public GNTDefaultSettings.GNTAppStyle getStyle() {
        return mStyle;
    }

    public void setStyle(GNTDefaultSettings.GNTAppStyle mStyle) {
        this.mStyle = mStyle;
    }

    @Override
    public WorldShakingSDK getSDK() {
        return mSDK;
    }

    @Override
    public void setSDK(WorldShakingSDK SDK) {
        this.mSDK = SDK;
    }

    public String getContentID() {
        // Reading the id also sets mType to 2.
        mType = 2;
        return mContentID;
    }

    public void setContentID(String mContentID) {
        this.mContentID = mContentID;
    }

    public Content getContent() {
        return mContent;
    }

    /**
     * Only affects what loads if set before onCreateView runs.
     */
    public void setContent(Content content) {
        this.mContent = content;
    }

    public Post getPost() {
        return mPost;
    }

    public void setPost(Post post) {
        this.mPost = post;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getUrl() {
        return mUrl;
    }
}
