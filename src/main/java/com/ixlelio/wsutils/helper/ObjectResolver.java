/*
 * Opens the right screen for an object reached by a link or by a push notification payload. For a
 * URL, app, post, content and chat paths are recognized by substring, and the last path segment
 * serves as the id. Posts and contents are fetched through the SDK before opening. Any other URL
 * goes to the backend resolver, whose JSON answer names the object type, and unresolved links fall
 * back to an external viewer. Subclasses decide how apps open, and every screen starts from the
 * activity given to the constructor.
 */
package com.ixlelio.wsutils.helper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSPostFullscreenActivity;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Notification;
import com.ixlelio.wsutils.objects.Post;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ObjectResolver {

    public final String OBJECT_TYPE_CONTENT = "content";
    public final String OBJECT_TYPE_POST = "post";
    public final String OBJECT_TYPE_APP = "app";
    public final String OBJECT_TYPE_MAINENTRY = "mainentry";
    public final String APP = "/app/";
    public final String OPEN_APP = "/openapp/";
    public final String POST = "/post/";
    public final String CONTENT = "/content/";
    public final String CHAT = "/chat/";

    public static final String CONTENT_PAGE_TYPE = "content_page_type";
    public static final String ACTION_OPEN_FROM_JSON = "resolve_from_json";

    protected AppCompatActivity mActivity;
    protected WorldShakingSDK mSdk;

    public ObjectResolver(AppCompatActivity activity, WorldShakingSDK sdk) {
        mActivity = activity;
        mSdk = sdk;
    }

    /**
     * Branches are tested in order, so a URL containing both "/app/" and "/post/" is treated as an
     * app link. The numeric branches act only when the last segment is all digits and at least two
     * characters long: "/post/42" fetches post 42, while "/post/5" or "/post/abc" does nothing,
     * with no browser fallback.
     */
    public void resolveAndOpenObjectFromURL(final String url) {
        Uri uri = Uri.parse(url);
        String objectID = uri.getLastPathSegment();
        GNTLog.d(objectID);

        if (url.contains(APP) || url.contains(OPEN_APP)) {

            if (objectID.matches("[0-9]+") && objectID.length() > 1) {
                createAndOpenApp(objectID);
            }

        } else if (url.contains(POST)) {

            if (objectID.matches("[0-9]+") && objectID.length() > 1){
                getPost(objectID);
            }


        } else if (url.contains(CONTENT)) {

            if (objectID.matches("[0-9]+") && objectID.length() > 1){
                getContent(objectID);
            }


        } else if (url.contains(CHAT)) {
            // Chat ids are passed on without the digit check.
            createAndOpenChat(objectID);

        } else {
            // unknown link pattern: let the backend tell what the URL points to
            ArrayMap<String, String> options = new ArrayMap<>();
            options.put("url", url);
            // The response must hold a "type" string and an "object" field; posts and apps are
            // parsed from "object" with Gson, while content goes on as raw JSON for
            // createAndOpenContent to parse.
            mSdk.resolveURL(options, new GNTRequestUtils.GNTRequestCallback<String>() {
                @Override
                public void onSuccess(String tmp) {
                    JSONObject response = null;
                    try {
                        response = new JSONObject(tmp);
                        String type = response.getString("type");
                        switch (type) {
                            case OBJECT_TYPE_POST:
                                Post post = new Gson().fromJson(response.getString("object"), Post.class);
                                createAndOpenPost(post);
                                break;
                            case OBJECT_TYPE_APP:
                                App app = new Gson().fromJson(response.getString("object"), App.class);
                                createAndOpenApp(app);
                                break;
                            // A main entry is parsed and opened the same way as an app.
                            case OBJECT_TYPE_MAINENTRY:
                                App mainApp = new Gson().fromJson(response.getString("object"), App.class);
                                createAndOpenApp(mainApp);
                                break;
                            case OBJECT_TYPE_CONTENT:
                                createAndOpenContent(response.getString("object"));
                                break;
                            default:
                                openLinkInBrowser(url);
                                break;
                        }
                    } catch (JSONException e) {
                        // A malformed response or a missing field is only printed, so the link
                        // neither opens nor falls back to the browser.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // A failed resolve request still opens the original URL externally.
                    openLinkInBrowser(url);
                }
            });
        }

    }

    /**
     * The "payload" extra is parsed as JSON into a Notification; only anonymous group chat
     * messages are acted on, by fetching the channel and then opening the message, and every other
     * content type is ignored.
     */
    public void resolveAndOpenObjectFromJSON(Intent data) {
        Notification notification = new Gson().fromJson(data.getStringExtra("payload"), Notification.class);

        if (notification != null && notification.getContentType() != null) {
            switch (notification.getContentType()) {

                case "wsanongroupchatmessage":
                    getChannel(notification.getChannel(), notification.getMessageKey(), notification.getTermsID());
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Subclasses decide how an app is opened, either from a numeric id taken from a link or from
     * an App object resolved by the backend.
     */
    protected abstract void createAndOpenApp(String objectID);

    protected abstract void createAndOpenApp(App app);

    /**
     * A null channel opens nothing.
     */
    private void createAndOpenMessage(Channel channel, String messageKey) {
        if (channel != null) {
            WSFragmentActivity.launchMessage(mActivity, channel, messageKey);
        }
    }

    protected void createAndOpenChat(String objectID) {
        WSFragmentActivity.launchChat(mActivity, objectID, false);
    }

    private void createAndOpenContent(String response) {
        openContent(mActivity, new Gson().fromJson(response, Content.class));
    }

    /**
     * Opens the screen for a content by its type. A missing or unlisted type opens nothing.
     */
    public static void openContent(AppCompatActivity activity, Content content) {
        if (content != null && content.getType() != null) {
            switch (content.getType()) {

                case "game":
                    WSFragmentActivity.launchGameDetail(activity, content);
                    break;
                case "chat":
                    WSFragmentActivity.launchChat(activity, content);
                    break;
                case "albums":
                    WSFragmentActivity.launchAlbumDetail(activity, null, content);
                    break;
                case "audiostreams":
                    WSFragmentActivity.launchPlayer(activity, content, true);
                    break;
                case "event":
                    WSFragmentActivity.launchEventDetail(activity, content);
                    break;
                case "persons":
                    WSFragmentActivity.launchPersonDetail(activity, content);
                    break;
                case "event_list":
                    WSFragmentActivity.launchContentList(activity, content);
                    break;
                case "speakerfeedbacks":
                    WSFragmentActivity.launchSpeackerFeedback(activity, content);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches the post by id and opens it fullscreen; a failed request is dropped without any
     * message.
     */
    private void getPost(String objectID) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", objectID);
        mSdk.getPost(params, new GNTRequestUtils.GNTRequestCallback<Post>() {

            @Override
            public void onSuccess(Post response) {
                createAndOpenPost(response);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Sends includemessages=true and an empty colors value, then stores the notification's terms
     * id on the returned channel before opening the message by its key.
     */
    private void getChannel(final String channelID, final String messageKey, final String termsID) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("includemessages", "true");
        params.put("colors", "");
        mSdk.pullChannel(channelID, params, new GNTRequestUtils.GNTRequestCallback<Channel>() {
            @Override
            public void onSuccess(Channel channel) {
                channel.setTermsId(termsID);
                createAndOpenMessage(channel, messageKey);
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * The fetched Content is serialized back to JSON so it goes through createAndOpenContent, the
     * same path as backend-resolved content; errors are ignored.
     */
    private void getContent(String objectID) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", objectID);
        mSdk.getContent(params, new GNTRequestUtils.GNTRequestCallback<Content>() {

            @Override
            public void onSuccess(Content response) {
                createAndOpenContent(new Gson().toJson(response));
            }

            @Override
            public void onError(Throwable e) {

            }
        }, "resolver");

    }

    private void createAndOpenPost(Post post) {
        WSPostFullscreenActivity.launch(mActivity, null, post);
    }

    /**
     * Tries an app-specific navigate URI with the raw URL appended first, then the plain URL; if
     * neither can be handled, nothing opens and the current activity stays.
     */
    private void openLinkInBrowser(String url) {
        try {
            Uri uri = Uri.parse("googlechrome://navigate?url=" + url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // NEW_TASK starts the viewer in its own task, and finish() then closes this activity
            // once the viewer has started.
            mActivity.startActivity(i);
            mActivity.finish();
        } catch (ActivityNotFoundException e) {
            // Without that browser the link opens in the default viewer.
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                mActivity.finish();
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }


}
