/*
 * Client for a backend REST API, kept as one process-wide instance that every endpoint method goes
 * through. Most endpoint methods build a URL with addOptions, which adds caller options and then
 * the device and app parameters from addBaseOptions, and then usually call addSession to add the
 * access token. The URL then goes to createGETRequest, or to createGENERICRequest through the
 * POST, PUT and DELETE wrappers, or into a Volley StringRequest or GNTMultipartRequest built in
 * place. Requests are queued through mGNTRequestUtils and answer asynchronously on the callback,
 * either parsed by Gson into the requested class or passed through as the raw String. Several GET
 * calls store the parsed result as JSON in mPrefs under a per-app key, and their error path
 * delivers that stored copy in place of the failure.
 */
package com.ixlelio.wsutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTGlobals;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.location.GNTLocation;
import com.ixlelio.gntutils.network.GNTMultipartRequest;
import com.ixlelio.gntutils.network.GNTMultipartRequest.MultipartProgressListener;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.network.GNTRequestUtils.GNTRequestCallback;
import com.ixlelio.wsutils.billing.Purchase;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.BoardsList;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Channels;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.MessageReplies;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.PostsList;
import com.ixlelio.wsutils.objects.TimelineObjectsList;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.session.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the app ID, context and display metrics captured at construction, which every request URL
 * draws on.
 */
public class WorldShakingSDK<T> {
	
    /**
     * Both backend bases read the same system property, so setting ws.backend.url points the API
     * and pull calls at one host; with no property each keeps its own default.
     */
    protected final String BASE_URL = System.getProperty("ws.backend.url", "https://api.worldshaking.com/");
    protected final String BASE_URL_PULL = System.getProperty("ws.backend.url", "https://pull.worldshaking.com/");
    /**
     * getShareAppLink appends the app ID directly to this prefix.
     */
    protected final String SHARE_URL = "https://applink.co/";
	
    /**
     * Every request built in this class is queued through this object, obtained once from the
     * application context.
     */
    protected GNTRequestUtils mGNTRequestUtils;
    protected Context mContext;
    /**
     * Backs the GET response cache, keyed by prefKey names or by full request URLs; exposed
     * through getPrefs.
     */
    protected SharedPreferences mPrefs;
    protected String mAppID;
    
    /**
     * Filled once in the constructor, so the height and width that addBaseOptions sends reflect
     * the display at that moment and are not refreshed later.
     */
    private DisplayMetrics mMetrics = null;
	private static WorldShakingSDK mInstance;
    
    /**
     * The first call fixes the app ID, and the application context of the Activity, for the
     * process. Later calls return that instance and ignore their arguments.
     */
    public static synchronized WorldShakingSDK getInstance(Activity activity, String appID) {
		if (mInstance == null) {
			mInstance = new WorldShakingSDK(activity, appID);
		}
		return mInstance;
	}
	
	/**
	 * Returns the instance made by getInstance(Activity, String) and throws a plain Exception if
	 * that has not run yet, so callers must handle the checked exception.
	 */
	public static synchronized WorldShakingSDK getInstance() throws Exception {
		if (mInstance == null) {
			throw new Exception("Please initialize SDK first");
		}
		return mInstance;
	}
	
	private WorldShakingSDK(Activity activity, String appID) {
		// Only the application context is kept, so the Activity is not referenced after this
		// constructor returns; it is used just below, only to read the display size.
		mContext = activity.getApplicationContext();
		mGNTRequestUtils = GNTRequestUtils.getInstance(mContext);
		mAppID = appID;
		mMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		mPrefs = GNTBaseUtils.getDefaultSharedPreferences(mContext);
		// This is a static default for every HttpURLConnection in the process, not only for
		// requests made here.
		HttpURLConnection.setFollowRedirects(true);
	}
    
	public void getTimeline(ArrayMap<String, String> options, final GNTRequestCallback<TimelineObjectsList> callback) {
		// The query order is caller options, then base options, then the access token; the result
		// is cached per app ID, so a failed request can fall back to the last timeline.
		String url =  addOptions(BASE_URL + "/timeline?", options);
		url = addSession(url);
		GNTLog.d(url);
		final Class<TimelineObjectsList> clazz = TimelineObjectsList.class;
		final String prefKey = "key_timeline_data_" + mAppID;
		createGETRequest(url, clazz, callback, prefKey);
	}
	
	/**
	 * Uses the pull base with the app ID as a path segment and sends only base options, with no
	 * caller options or access token; the body arrives as a raw String and is not cached.
	 */
	public void getAppPages(String appID, final GNTRequestCallback<String> callback) {
		String url = BASE_URL_PULL + "app/pages/" + appID + "?";
		url =  addBaseOptions(url);
		createGETRequest(url, String.class, callback, null);
	}
	
	/**
	 * No access token is added, and the reply is passed through unparsed.
	 */
	public void resolveURL(ArrayMap<String, String> options, final GNTRequestCallback<String> callback) {
		String url =  addOptions(BASE_URL + "/resolve?", options);
		createGETRequest(url, String.class, callback, null);
	}
	
	/**
	 * Not cached, so a failure reaches onError unless a value was stored under the exact request
	 * URL.
	 */
	public void getMe(ArrayMap<String, String> options, final GNTRequestCallback<User> callback) {
		String url =  addOptions(BASE_URL + "/me?", options);
		url = addSession(url);
		createGETRequest(url, User.class, callback, null);
	}
	
	/**
	 * Uploads image under the multipart field "image", with options placed both in the query and
	 * among the multipart fields; a successful reply is parsed as a User.
	 */
	public void setMe(File image, final ArrayMap<String, String> options, final GNTRequestCallback<User> callback, MultipartProgressListener listener) {
		String url =  addOptions(BASE_URL + "/me?", options);
		url = addSession(url);
		final ArrayMap<String, File> files = new ArrayMap<String, File>();
		files.put("image", image);
		
		GNTMultipartRequest multipartRequest = new GNTMultipartRequest(
	            new Response.ErrorListener()
	            {
	                @Override
	                public void onErrorResponse(VolleyError error)
	                {
	                	if (callback != null) {
	                		callback.onError(error);
						}
	                }
	            },
	            new Response.Listener<String>()
	            {
	                @Override
	                public void onResponse(String response)
	                {
	                	if (callback != null) {
	                		callback.onSuccess(new Gson().fromJson(response, User.class));
						}
	                }
	            },
	            files,
	            options,
	            listener,
	            url);
		mGNTRequestUtils.addToRequestQueue(multipartRequest);
	}
	
	public void uploadImage(Bitmap image, final ArrayMap<String, String> options, final GNTRequestCallback<String> callback,  MultipartProgressListener listener) {
		// Sends the Bitmap under the multipart field "file" and hands the reply text to the
		// callback unparsed.
		String url =  addOptions(BASE_URL + "post?", options);
        url = addSession(url);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    image.compress(Bitmap.CompressFormat.JPEG, 75, bos);
	    
		final ArrayMap<String, Bitmap> bitmap = new ArrayMap<String, Bitmap>();
		bitmap.put("file", image);
		GNTMultipartRequest multipartRequest = new GNTMultipartRequest(url,
	            new Response.ErrorListener()
	            {
	                @Override
	                public void onErrorResponse(VolleyError error)
	                {
	                	if (callback != null) {
	                		callback.onError(error);
	                		GNTLog.e(error.toString());
						}
	                }
	            },
	            new Response.Listener<String>()
	            {
	                @Override
	                public void onResponse(String response)
	                {
	                	if (callback != null) {
	                		callback.onSuccess(response);
						}
	                }
	            },
	            bitmap,
	            options,
	            listener);
		GNTLog.d(multipartRequest.getUrl());
		mGNTRequestUtils.addToRequestQueue(multipartRequest);
	}
	
	/**
	 * Called by the overloads below with a finished URL; key names the cache slot that
	 * createGETRequest reads and writes.
	 */
	public void getContent(String url, ArrayMap<String, String> options, final GNTRequestCallback<Content> callback, String key) {
		String contentKey = "data_content_" + options.get("id");
		GNTLog.d(url);
		createGETRequest(url, Content.class, callback, key);
	}
	
	public void getContent(ArrayMap<String, String> options, final GNTRequestCallback<Content> callback, String contentType) {
		String url =  addOptions(BASE_URL + "/content?", options);
        url = addSession(url);
        String key;
        // contentType is appended with no separator, so app ID "42" and type "news" give
        // "key_content_data_42news"; a null type uses the plain per-app key.
        if (contentType != null) {
        	key = "key_content_data_" + mAppID + contentType;
		} else {
			key = "key_content_data_" + mAppID;
		}
		getContent(url, options, callback, key);
	}
	
	
	public void getContentGroups(ArrayMap<String, String> options, final GNTRequestCallback<Content> callback, String contentType) {
		String url =  addOptions(BASE_URL + "/contents/group?", options);
        url = addSession(url);
        
        String key;
        if (contentType != null) {
        	key = "key_content_groups_data_" + mAppID + contentType;
		} else {
			key = "key_content_groups_data_" + mAppID;
		}
        
		getContent(url, options, callback, key);
	}
	
	/**
	 * Uses the same cache key as getContentGroups with a null contentType, so on error either call
	 * may be answered with data the other stored.
	 */
	public void pullContentGroups(ArrayMap<String, String> options, final GNTRequestCallback<Content> callback) {
		String url =  addOptions(BASE_URL_PULL + "/contents/group?", options);
        url = addSession(url);
        String key = "key_content_groups_data_" + mAppID;
		getContent(url, options, callback, key);
	}
	
	/**
	 * Cached per app ID in a slot of its own, separate from the single-content and group keys.
	 */
	public void getContentPool(ArrayMap<String, String> options, final GNTRequestCallback<Content> callback) {
		String url =  addOptions(BASE_URL + "/contents/pool?", options);
        url = addSession(url);
        String key = "key_content_pool_data_" + mAppID;
		getContent(url, options, callback, key);
	}
	
	/**
	 * Builds its own request because the result is a generic ArrayList, which the Class parameter
	 * of createGETRequest cannot express; TypeToken carries the element type to Gson.
	 */
	public void getApps(ArrayMap<String, String> options, final GNTRequestCallback<ArrayList<App>> callback) {
		String url =  addOptions(BASE_URL + "/apps?", options);
		url = addSession(url);
		GNTLog.d(url);
		final String prefKey = "key_apps_data_" + mAppID;
		StringRequest jsObjRequest = new StringRequest
				(Request.Method.GET, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Type dataType = new TypeToken<ArrayList<App>>(){}.getType();
						ArrayList<App> data = new Gson().fromJson(response, dataType);
						if (callback != null) {
							callback.onSuccess(data);
							// The list is stored only when a callback exists and only after
							// onSuccess returns, so an exception thrown by the callback skips the
							// store.
							mPrefs.edit().putString(prefKey, new Gson().toJson(data)).apply();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							// Any list stored by an earlier success is delivered as a success, and
							// the caller never sees the error.
							if (mPrefs.contains(prefKey)) {
								String retrievedString = mPrefs.getString(prefKey, "");
								Type dataType = new TypeToken<ArrayList<App>>(){}.getType();
								ArrayList<App> data = new Gson().fromJson(retrievedString, dataType);
								callback.onSuccess(data);
							} else {
								callback.onError(error);
							}
						}
					}
				});
		mGNTRequestUtils.addToRequestQueue(jsObjRequest);
	}
	
	public void updateVirtualUser(String userKey, final GNTRequestCallback<String> callback) {
		// The key goes as a PUT form field named virtual_user_key; this URL gets the token but no
		// base options.
		String url =  addSession(BASE_URL + "/virtualuser?");
        if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
        ArrayMap<String, String> options = new ArrayMap<String, String>();
        options.put("virtual_user_key", userKey);
        createPUTRequest(url, options, String.class, callback);
	}
	
	/**
	 * Purchase fields are posted as form parameters; the purchase time and state are sent as their
	 * decimal text through String.valueOf.
	 */
	public void postPremiumContent(Purchase info, ArrayMap<String, String> options, final GNTRequestCallback callback) {
		String url =  addOptions(BASE_URL + "/premium?", options);
		url = addSession(url);
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("developer_payload", info.getDeveloperPayload());
		params.put("item_type", info.getItemType());
		params.put("order_id", info.getOrderId());
		params.put("signature", info.getSignature());
		params.put("sku", info.getSku());
		params.put("token", info.getToken());
		params.put("purchase_time", String.valueOf(info.getPurchaseTime()));
		params.put("purchase_state", String.valueOf(info.getPurchaseState()));
		createPOSTRequest(url, params, String.class, callback);
	}
	
	public void getBoards(ArrayMap<String, String> options, final GNTRequestCallback<BoardsList> callback) {
		// The boards path under BASE_URL comes from a string resource and gets "?" appended, so the
		// resource must not already contain a query.
		String url =  addOptions(BASE_URL + mContext.getString(R.string.boards_url_me) + "?", options);
		url = addSession(url);
		 if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session error"));
			}
        	return;
		}
        createGETRequest(url, BoardsList.class, callback, null);
	}
	
	public void getBoardPosts(ArrayMap<String, String> options, final GNTRequestCallback<PostsList> callback) {
		// Not cached; createGETRequest parses the reply into a PostsList.
		String url =  addOptions(BASE_URL + "posts/latest/?", options);
        url = addSession(url);
        
        if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session error"));
			}
        	return;
		}
		createGETRequest(url, PostsList.class, callback, null);
	}
	
	public void getContainer(String containerID, ArrayMap<String, String> options, final GNTRequestCallback<PostsList> callback) {
		// containerID is inserted into the path as given, so it must already be safe in a URL.
		String url =  addOptions(BASE_URL_PULL + "container/" + containerID + "?", options);
		url = addSession(url);
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session error"));
			}
        	return;
		}
        createGETRequest(url, PostsList.class, callback, null);
	}
	
	public void updateBoardPostStatus(ArrayMap<String, String> options, String postID, final GNTRequestCallback<Post> callback) {
		// postID is encoded into the query and also sent raw as the id form field of the PUT; the
		// query ends in "&", so addOptions can append to it directly.
		String url = addOptions(BASE_URL + "container/moderate?post_id=" + encodeQueryValue(postID) + "&", options);
		url = addSession(url);
        
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
	
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("id", postID);
		createPUTRequest(url, params, Post.class, callback);
	}
	
	/**
	 * createGCM and updateGCM both POST params to the same pushkey URL; any difference between
	 * them lies only in the params the caller passes.
	 */
	public void createGCM(ArrayMap<String, String> options, ArrayMap<String, String> params, final GNTRequestCallback<String> callback) {
		String url =  addOptions(BASE_URL + "/pushkey?", options);
        url = addSession(url);
        
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
		createPOSTRequest(url, params, String.class, callback);
	}
	
	public void updateGCM(ArrayMap<String, String> options, ArrayMap<String, String> params, final GNTRequestCallback<String> callback) {
		String url =  addOptions(BASE_URL + "/pushkey?", options);
        url = addSession(url);
        
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
		createPOSTRequest(url, params, String.class, callback);
	}
	
	public void flagImageLoadingError(String post_id, final GNTRequestCallback<String> callback) {
		// A pull-base call with post_id in the query; the empty map makes addOptions add only base
		// options, and no access token is added.
		String url =  addOptions(BASE_URL_PULL + "flags/index.php?post_id=" + encodeQueryValue(post_id) + "&", new ArrayMap<String, String>());
		createGETRequest(url, String.class, callback, null);
	}
	
	public void flag(final String postID, final GNTRequestCallback<String> callback) {
		// An empty map makes addOptions contribute only the base options.
		String url =  addOptions(BASE_URL + "/flag?", new ArrayMap<String, String>());
		url = addSession(url);
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
	
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// flag sends only post_id, while flagMessage posts to the same URL with object_type,
		// object_id and reason.
		params.put("post_id", postID);
		createPOSTRequest(url, params, String.class, callback);
	}
	
	public void like(boolean isLike, String ref_type, String ref_id, final GNTRequestCallback<Interaction> callback) {
		// ref_type becomes a path segment as given; ref_type "post" and ref_id "7" yield
		// "/post/like?id=7&" before the base options. The id goes both into the query and into the
		// form body.
		String url =  addOptions(BASE_URL + "/" + ref_type + "/like?id=" + encodeQueryValue(ref_id) + "&", new ArrayMap<String, String>());
		url = addSession(url);
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
	
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("id", ref_id);
		// true adds the like with POST and false removes it with DELETE, on the same URL and body.
		if (isLike) {
			createPOSTRequest(url, params, Interaction.class, callback);
		} else {
			createDELETERequest(url, params, Interaction.class, callback);
		}
	}
	
	public void participate(boolean isParticipate, String ref_type, String ref_id, final GNTRequestCallback<Interaction> callback) {
		String url =  addOptions(BASE_URL + "/" + ref_type + "/participate?id=" + encodeQueryValue(ref_id) + "&", new ArrayMap<String, String>());
        url = addSession(url);
        
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
	
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("id", ref_id);
		
		// The same POST-or-DELETE switch as like, applied to the participate path.
		if (isParticipate) {
			createPOSTRequest(url, params, Interaction.class, callback);
		} else {
			createDELETERequest(url, params, Interaction.class, callback);
		}
	}
	
	public void vote(String id, final GNTRequestCallback<Interaction> callback) {
		// Unlike voteUp and voteDown, the id also appears in the query, and caller options are not
		// accepted.
		String url =  addOptions(BASE_URL + "/contentgroupitem/vote?id=" + encodeQueryValue(id) + "&", new ArrayMap<String, String>());
        url = addSession(url);
        
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
		GNTLog.d(url);
	
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("id", id);
		createPOSTRequest(url, params, Interaction.class, callback);
	}
	
	public void voteDown(ArrayMap<String, String> options, String id, final GNTRequestCallback<Interaction> callback) {
		// The id travels only in the form body, while options go into the query.
		String url =  addOptions(BASE_URL + "/message/downvote?", options);
        url = addSession(url);
        
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
		GNTLog.d(url);
	
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("id", id);
		createPOSTRequest(url, params, Interaction.class, callback);
	}
	
	public void voteUp(ArrayMap<String, String> options, String id, final GNTRequestCallback<Interaction> callback) {
		String url =  addOptions(BASE_URL + "/message/upvote?", options);
        url = addSession(url);
        
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
		GNTLog.d(url);
	
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("id", id);
		createPOSTRequest(url, params, Interaction.class, callback);
	}
	
	public void flagMessage(String id, String reason, final GNTRequestCallback<String> callback) {
		String url =  addOptions(BASE_URL + "/flag?", new ArrayMap<String, String>());
        url = addSession(url);
        
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
		GNTLog.d(url);
	
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// app_id is sent in the body and also among the base query options.
		params.put("app_id", mAppID);
		params.put("object_type", "message");
		params.put("object_id", id);
		params.put("reason", reason);
		createPOSTRequest(url, params, String.class, callback);
	}
	
	public void follow(boolean isFollow, String id, final GNTRequestCallback<Interaction> callback) {
		// Follows with POST and unfollows with DELETE on the content follow URL, with the id in
		// both the query and the body.
		String url =  addOptions(BASE_URL + "/content/follow?id=" + encodeQueryValue(id) + "&", new ArrayMap<String, String>());
		url = addSession(url);
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
	
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("id", id);
		if (isFollow) {
			createPOSTRequest(url, params, Interaction.class, callback);
		} else {
			createDELETERequest(url, params, Interaction.class, callback);
		}
	}
	
	public void getPosts(String tag, ArrayMap<String, String> options, GNTRequestCallback<PostsList> callback) {
		// tag is appended to the pull base as given and options follow it directly, so tag must
		// end in "?" or "&"; "posts/new?" with page 2 gives "posts/new?page=2&" and then the base
		// options. Neither a token nor a cache is used.
		String url =  addOptions(BASE_URL_PULL + tag, options);
        
		createGETRequest(url, PostsList.class, callback, null);
	}
	
	public void getPosts(ArrayMap<String, String> options, GNTRequestCallback<PostsList> callback) {
		String url =  addOptions(BASE_URL + "/posts?", options);
        url = addSession(url);
        GNTLog.d(url);
        // Cached per app ID only, so on failure the last stored list is returned whatever options
        // produced it.
        final String key = "key_posts_data_" + mAppID;
		createGETRequest(url, PostsList.class, callback, key);
	}
	
	public void postPolling(String tag, GNTRequestCallback<PostsList> callback) {
		// Fetches tag under the pull base with no options, base parameters or token, and with no
		// cache.
		createGETRequest(BASE_URL_PULL + tag, PostsList.class, callback, null);
	}
	
	public void getPost(ArrayMap<String, String> options, final GNTRequestCallback<Post> callback) {
		// No access token and no cache.
		String url =  addOptions(BASE_URL + "/post?", options);
		createGETRequest(url, Post.class, callback, null);
	}
	
	public void pullMessage(ArrayMap<String, String> options, String channelId, String messageKey, final GNTRequestCallback<MessageReplies> callback) {
		// The path carries the app ID, channel and message key in that order, each inserted as
		// given.
		String url =  addOptions(BASE_URL_PULL + "/message/" + mAppID + "/" + channelId + "/" + messageKey + "?", options);
		url = addSession(url);
		GNTLog.d(url);
		StringRequest jsObjRequest = new StringRequest
				(Request.Method.GET, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							Type dataType = new TypeToken<MessageReplies>(){}.getType();
							MessageReplies data = new Gson().fromJson(response, dataType);
							if (callback != null) {
								callback.onSuccess(data);
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
								callback.onError(error);
						}
					}
				});
		mGNTRequestUtils.addToRequestQueue(jsObjRequest);
	}
	
	public void pullChannels(ArrayMap<String, String> options, String channelID, final GNTRequestCallback<Channels> callback) {
		String url =  addOptions(BASE_URL_PULL + "/channels/" + channelID + "?", options);
		url = addSession(url);
		GNTLog.d(url);
		final Class<Channels> clazz = Channels.class;
		// The cache key depends only on the app ID and not on channelID, so every channelID shares
		// one stored copy.
		final String prefKey = "key_channels_data_" + mAppID;
		createGETRequest(url, clazz, callback, prefKey);
	}
	
	public void pullChannel(String channel, ArrayMap<String, String> options, final GNTRequestCallback<Channel> callback) {
		String url =  addOptions(BASE_URL_PULL + "/channel/" + channel + "?", options);
		url = addSession(url);
		GNTLog.d(url);
		final Class<Channel> clazz = Channel.class;
		// The channel name is appended to the cache key, so each channel has its own stored copy.
		final String prefKey = "key_channel_data_" + mAppID + channel;
		createGETRequest(url, clazz, callback, prefKey);
	}
	
	/**
	 * Built by hand like getApps for the ArrayList type, but with no cache; errors go straight to
	 * onError.
	 */
	public void getChatMessages(ArrayMap<String, String> options, final GNTRequestCallback<ArrayList<Message>> callback) {
		String url =  addOptions(BASE_URL + "/messages?", options);
		url = addSession(url);
		GNTLog.d(url);
		StringRequest jsObjRequest = new StringRequest
				(Request.Method.GET, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Type dataType = new TypeToken<ArrayList<Message>>(){}.getType();
						ArrayList<Message> data = new Gson().fromJson(response, dataType);
						if (callback != null) {
							callback.onSuccess(data);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
								callback.onError(error);
						}
					}
				});
		mGNTRequestUtils.addToRequestQueue(jsObjRequest);
	}
	
	public void sendMessage(final String channel, final String color, final String message, final String messageKey, final GNTRequestCallback<String> callback) {
		String url =  addOptions(BASE_URL + "/message?", new ArrayMap<String, String>());
        url = addSession(url);
        
		if (url == null) {
        	if (callback != null) {
        		callback.onError(new Exception("Session Error"));
			}
        	return;
		}
	
		// Form fields carry the channel, message, color, app ID and message key; the query holds
		// only base options and the token.
		ArrayMap<String, String> options = new ArrayMap<String, String>();
		options.put("channel", channel);
		options.put("message", message);
		options.put("color", color);
		options.put("app_id", mAppID);
		options.put("messagekey", messageKey);
		createPOSTRequest(url, options, String.class, callback);
	}
	
	public void sendQuestion(final String containerId, final String title, final String description, final GNTRequestCallback<String> callback) {
		String url =  addOptions(BASE_URL + "/post?", new ArrayMap<String, String>());
		url = addSession(url);

		if (url == null) {
			if (callback != null) {
				callback.onError(new Exception("Session Error"));
			}
			return;
		}

		// Posts a new item to the post endpoint with container_id, content_title and description
		// as form fields.
		ArrayMap<String, String> options = new ArrayMap<String, String>();
		options.put("container_id", containerId);
		options.put("description", description);
		options.put("content_title", title);
		options.put("app_id", mAppID);
		createPOSTRequest(url, options, String.class, callback);
	}
	
	/**
	 * The POST, PUT and DELETE wrappers differ only in the Volley method constant they pass to
	 * createGENERICRequest.
	 */
	private <T> void createPOSTRequest(final String url, final ArrayMap<String, String> options, Class<T> clazz, GNTRequestCallback<T> callback) {
		createGENERICRequest(Request.Method.POST, url, options, clazz, callback);
	}
	
	private <T> void createPUTRequest(final String url, final ArrayMap<String, String> options, Class<T> clazz, GNTRequestCallback<T> callback) {
		createGENERICRequest(Request.Method.PUT, url, options, clazz, callback);
	}
	
	private <T> void createDELETERequest(final String url, final ArrayMap<String, String> options, Class<T> clazz, GNTRequestCallback<T> callback) {
		createGENERICRequest(Request.Method.DELETE, url, options, clazz, callback);
	}
	
	/**
	 * Sends options as the form body and delivers the reply raw or parsed by Gson; unlike
	 * createGETRequest it never caches and has no fallback on error.
	 */
	private <T> void createGENERICRequest(int method, final String url, final ArrayMap<String, String> options, final Class<T> clazz, final GNTRequestCallback<T> callback) {
		GNTLog.d(url);
		StringRequest request = new StringRequest(method, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						GNTLog.d(response);
						if (callback != null) {
							// Exceptions from parsing or from the callback's own onSuccess are
							// turned into onError, so a throwing onSuccess can be followed by
							// onError for the same request.
							try {
								 // isInstance(new String()) is true for String and its supertypes
								 // such as Object or CharSequence, so those targets receive the
								 // raw body; String.class passes through, while Interaction.class
								 // goes to Gson.
								 if (clazz.isInstance(new String())) {
									 callback.onSuccess((T) response);
								 } else {
									T data = new Gson().fromJson(response, clazz);
									callback.onSuccess(data);
								 }
							} catch (Exception e) {
								callback.onError(e);
							}
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback.onError(error);
						}
						GNTLog.d(error.toString());
					}
				}) {

			/**
			 * Form parameters sent in the request body
			 * */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The caller's map itself is returned, not a copy.
				return options;
			}
		};
		mGNTRequestUtils.addToRequestQueue(request);
	}
	
	/**
	 * Issues a GET and delivers the body as T. For non-String targets with a prefKey the parsed
	 * value is also stored as JSON under prefKey, so the error path can reuse it.
	 */
	private <T> void createGETRequest(final String url, final Class<T> clazz, final GNTRequestCallback<T> callback, final String prefKey) {
		GNTLog.d(url);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (callback != null) {
							try {
								// String targets skip both parsing and caching, so a GET with
								// String.class never writes under prefKey.
								if (clazz.isInstance(new String())) {
									callback.onSuccess((T) response);
								} else {
									T data = new Gson().fromJson(response, clazz);
									callback.onSuccess(data);
									// Stored only after onSuccess returns; because data is
									// serialized again rather than response, only the fields the
									// class maps are kept.
									if (prefKey != null) mPrefs.edit().putString(prefKey, new Gson().toJson(data)).apply();
								}
							} catch (Exception e) {
								// If onSuccess throws, the store above is skipped and onError
								// follows for the same request.
								callback.onError(e);
							}
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
						try {
							// A cached copy from an earlier success is delivered instead of the
							// error, and the status is then not examined.
							if (mPrefs.contains(prefKey)) {
								String retrievedString = mPrefs.getString(prefKey, "");
								T data = new Gson().fromJson(retrievedString, clazz);
								callback.onSuccess(data);
								return;
							}
							
							// networkResponse is null when no HTTP reply arrived, as on a timeout;
							// the NullPointerException then lands in the outer catch, which
							// reports the original error. Statuses 301, 302 and 303 re-issue the
							// GET to the Location header with prefKey null, so the redirected
							// reply is not cached.
							int status = error.networkResponse.statusCode;

							// check for redirection
							if (HttpURLConnection.HTTP_MOVED_PERM == status || status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_SEE_OTHER) {
								// get the url from location header
								String newUrl = error.networkResponse.headers.get("Location");
								// follow redirection
								createGETRequest(newUrl, clazz, callback, null);
							} else {
								// The second fallback is a value stored under the exact request
								// URL; if that parses to null, as an empty stored string does,
								// neither onSuccess nor onError is called.
								if (mPrefs.contains(url)) {
									try {
										String retrievedString = mPrefs.getString(url, "");
										T data = new Gson().fromJson(retrievedString, clazz);
										if (data != null && callback != null) {
												callback.onSuccess(data);
										}
									} catch (Exception e) {
										e.printStackTrace();
										if (callback != null) {
											callback.onError(error);
										}
									}
								} else {
									try {
										if (callback != null) {
											callback.onError(error);
										}
									} catch (NullPointerException e) {
										e.printStackTrace();
									}
								}
							}

						} catch (Exception e) {
							// Also reached when the cached copy fails to parse or the redirect has
							// no usable header; the callback then gets the Volley error rather
							// than the exception.
							if (callback != null) {
								callback.onError(error);
							}
						}
					}
				});
		mGNTRequestUtils.addToRequestQueue(request);
	}
	
	
	/**
	 * url must end in "?" or "&" because each pair is appended with a trailing "&"; "/posts?" with
	 * page 2 becomes "/posts?page=2&" and then the base options, leaving a final "&" for
	 * addSession. options must not be null, and an empty map adds only the base options.
	 */
	private String addOptions(String url, ArrayMap<String, String> options) {
		for (Map.Entry<String, String> entry : options.entrySet()) {
		    String key = entry.getKey();
		    String value = entry.getValue();
		    url += encodeQueryValue(key) + "=" + encodeQueryValue(value) + "&";
		}
		return addBaseOptions(url);
	}
	
	/**
	 * String.valueOf turns a null into the text "null", which is then sent. Encoding is form
	 * style, so "a b&c" becomes "a+b%26c". UTF-8 is a required charset, so the catch is not
	 * expected to run.
	 */
	private static String encodeQueryValue(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	/**
	 * The virtual user key is read from the preferences file named after the package and is left
	 * out when empty. If the package lookup throws, every parameter from version onward is skipped
	 * and the URL keeps what was appended before. The coordinates are read from the static fields
	 * of GNTLocation at call time.
	 */
	public String addBaseOptions(String url) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		String virtualUserKey = sharedPref.getString("virtual_user_key", "");
		if (!virtualUserKey.equals("")) {
			url += "virtual_user_key=" + encodeQueryValue(virtualUserKey) + "&";
		}
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			url += "version=" + encodeQueryValue(pInfo.versionName) + "&";
			url += "os_version=" + Build.VERSION.SDK_INT + "&";
			url += "os_name=" + "AND" + "&";
			url += "app_id=" + mAppID + "&";
			url += "locale=" + Locale.getDefault().toString() + "&";
			url += "language=" + Locale.getDefault().getLanguage() + "&";
			url += GNTGlobals.KEY_HEIGHT + "=" + mMetrics.heightPixels + "&";
			url += GNTGlobals.KEY_WIDTH + "=" + mMetrics.widthPixels + "&";
			url += GNTGlobals.KEY_LAT + "=" + GNTLocation.LAT + "&";
			url += GNTGlobals.KEY_LONG + "=" + GNTLocation.LONG + "&";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Adds the token only when a Session instance exists and holds one; otherwise the URL is
	 * returned unchanged and the request goes out without a token.
	 */
	private String addSession(String url) {
		if (Session.getInstance() != null && Session.getInstance().getAccessToken() != null) {
			url += "access_token=" +  encodeQueryValue(Session.getInstance().getAccessToken()) + "&";
		}
		return url;
	}
	
	/**
	 * Returns the same preferences that the GET cache writes into.
	 */
	public SharedPreferences getPrefs() {
		return mPrefs;
	}
	
	public String getShareAppLink() {
		return SHARE_URL + mAppID;
	}
	
	/**
	 * Callback shape for Interaction results, with errors as Throwable; the request methods here
	 * take GNTRequestCallback instead.
	 */
	public interface InteractionCallback {

		public void onSuccess(Interaction response);

		public void onError(Throwable e);
	}

}
