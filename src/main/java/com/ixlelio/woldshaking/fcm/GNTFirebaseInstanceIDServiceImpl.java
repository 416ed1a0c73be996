/*
 * Reports a refreshed Firebase token to the backend's pushkey endpoint, but only once a virtual
 * user key exists in the app's private preferences. sendRegistrationToServer builds the app id,
 * device and token pairs and blocks until isKeyGenerated sees the key. addParams then flattens the
 * pairs into the query string, and addKey appends the session access token and the virtual key.
 * createPOSTRequest hands the URL and the same pairs to createGENERICRequest, which wraps them in
 * a Volley StringRequest on the shared GNTRequestUtils queue. The static PUSH_KEY is overwritten
 * with the virtual key whenever addKey appends one.
 */
package com.ixlelio.woldshaking.fcm;

import android.support.v4.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.fcm.GNTFirebaseInstanceIDService;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.woldshaking.R;
import com.ixlelio.wsutils.session.Session;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GNTFirebaseInstanceIDServiceImpl extends GNTFirebaseInstanceIDService {

        private static final String TAG = "GNTFirebaseInstance";
        public static String PUSH_KEY = "";
        /**
         * The system property ws.backend.url overrides the default, and the path appended later
         * starts with its own slash.
         */
        protected final String BASE_URL = System.getProperty("ws.backend.url", "https://api.sample-service.example/");

        @Override
        protected void sendRegistrationToServer(final String token) {
            GNTLog.d("This is the correct token: " + token);
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("app_id", getApplicationContext().getString(R.string.app_id));
            params.put("push_device", "AND");
            params.put("push_key", token);
            // Busy-waits until a virtual user key has been stored
            while(!isKeyGenerated()){
                GNTLog.i("No key generated");
            }
            // Example: with pairs app_id=A, push_device=AND, push_key=T, stored key V and no
            // access token, the result is BASE_URL + "/pushkey?" followed by the three pairs and
            // "virtual_user_key=V&", each ending in '&' and the pairs in the map's iteration
            // order.
            String apiUrl = addParams(BASE_URL + "/pushkey?", params);
            if(apiUrl != null) {
                // A successful response needs no follow-up here, and failures are only logged.
                createPOSTRequest(apiUrl,params, String.class, new GNTRequestUtils.GNTRequestCallback<String>() {
                    @Override
                    public void onSuccess(final String object) {
                    }
    
                    @Override
                    public void onError(Throwable throwable) {
                        GNTLog.d(throwable.toString());
                    }
                });
            }
    
        }
        
        /**
         * Add Key
         *
         * @param url api
         * @return url
         */
        private String addKey(String url) {
            GNTLog.i("Firebase entry: addKey");
            String virtualKey = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("virtual_user_key", "");
            // Both additions need a Session instance; without one the URL comes back unchanged
            // even when a virtual key is stored.
            if (Session.getInstance() != null) {
                if (Session.getInstance().getAccessToken() != null) {
                    url += "access_token=" + Session.getInstance().getAccessToken() + "&";
                }
    
                if (!virtualKey.equals("")) {
                    // PUSH_KEY is static, so every reader in the process sees the last virtual key
                    // appended here.
                    PUSH_KEY = virtualKey;
                    url += "virtual_user_key" + "=" + virtualKey + "&";
                }
            }
            return url;
        }
    
        /**
         * Reads the same preference as addKey, and any non-empty stored value counts as generated.
         * Each check is a fresh preference read.
         */
        private boolean isKeyGenerated(){
            boolean key_generation = false;
            String virtualKey = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("virtual_user_key", "");
            if(!virtualKey.equals(""))
                key_generation = true;
            return key_generation;
        }
    
        /**
         * Add Parameters
         *
         * @param url     api
         * @param options parameters
         * @return complete url
         */
        private String addParams(String url, ArrayMap<String, String> options) {
            // Each entry becomes "key=value&"; the result is passed on to addKey, so session
            // values follow the request pairs.
            Set set = options.entrySet();
            Iterator i = set.iterator();
    
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();
                url += me.getKey() + "=" + me.getValue() + "&";
            }
            return addKey(url);
        }
    
    
        private <T>void createPOSTRequest(String url, final ArrayMap<String, String> params, Class<T> clazz, GNTRequestUtils.GNTRequestCallback<T> callback) {
            GNTLog.i("Firebase entry: createPostRequest");
            createGENERICRequest(Request.Method.POST, url, params, clazz, callback);
        }
    
        private <T>void createGENERICRequest(int requestType,
                                             String url, final ArrayMap<String, String> params,
                                             final Class<T> clazz, final GNTRequestUtils.GNTRequestCallback<T> callback) {
            // Only the part before '?' is logged, which keeps token and key values out of the log.
            // With no '?', indexOf gives -1 and the whole URL is logged.
            int queryStart = url.indexOf('?');
            GNTLog.d(queryStart >= 0 ? url.substring(0, queryStart) : url);
            final GNTRequestUtils gnt_request_utils = GNTRequestUtils.getInstance(this.getApplicationContext());
            StringRequest stringRequest = new StringRequest(requestType, url, new Response.Listener<String>() {
    
                @Override
                public void onResponse(String response) {
                    GNTLog.d(response);
                    // With a null callback the response is logged and then dropped.
                    if (callback != null) {
                        try {
                            // This is true only when clazz is String or one of its supertypes. The
                            // raw body is then passed through, and any other type is parsed as
                            // JSON by Gson.
                            if (clazz.isInstance(new String())) {
                                callback.onSuccess((T) response);
                            } else {
                                Gson gson = new Gson();
                                T objectValue = gson.fromJson(response, clazz);
                                callback.onSuccess(objectValue);
                            }
                        }catch(Exception e){
                            callback.onError(e);
                        }
                    }
                }
    
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                    GNTLog.d(error.toString());
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            // The queue dispatches asynchronously, so this method returns before any listener
            // runs.
            gnt_request_utils.addToRequestQueue(stringRequest);
    
        }
}
