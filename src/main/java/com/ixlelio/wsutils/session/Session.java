package com.ixlelio.wsutils.session;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.WSGlobals;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The login client. It gets OAuth tokens from the login service (WSGlobals.TOKEN_URL and
 * REGISTER_URL) and keeps them in the app's preferences, so a restart keeps the login.
 */
public class Session {

    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_AT = "access_token_expires_at";

    private static Session mInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final String mClientId;
    private final String mClientSecret;
    private final CopyOnWriteArrayList<StatusCallback> mCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Null until getInstance(Context, StatusCallback, String, String) has run once.
     */
    public static synchronized Session getInstance() {
        return mInstance;
    }

    /**
     * The first call creates the session for the process; every call registers the callback. No
     * callback is told anything from here.
     */
    public static synchronized Session getInstance(Context context, StatusCallback callback,
                                                   String clientId, String clientSecret) {
        if (mInstance == null) {
            mInstance = new Session(context, clientId, clientSecret);
        }
        mInstance.addCallback(callback);
        return mInstance;
    }

    private Session(Context context, String clientId, String clientSecret) {
        mContext = context.getApplicationContext();
        mPrefs = GNTBaseUtils.getDefaultSharedPreferences(mContext);
        mClientId = clientId;
        mClientSecret = clientSecret;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null) {
            mCallbacks.addIfAbsent(callback);
        }
    }

    public void clearCallback() {
        mCallbacks.clear();
    }

    /**
     * True while an access token is stored and has not expired.
     */
    public boolean isSessionActive() {
        return getAccessToken() != null
                && System.currentTimeMillis() < mPrefs.getLong(KEY_EXPIRES_AT, 0);
    }

    public String getAccessToken() {
        return mPrefs.getString(WSGlobals.ACCESS_TOKEN, null);
    }

    /**
     * The refresh token; non-null means refreshTokenRequest() can renew the session.
     */
    public String getToken() {
        return mPrefs.getString(KEY_REFRESH_TOKEN, null);
    }

    /**
     * On success the username is remembered under WSGlobals.KEY_USERNAME.
     */
    public void loginUser(ProgressDialog dialog, String username, String password) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);
        requestToken(WSGlobals.TOKEN_URL, params, dialog, username);
    }

    /**
     * The values hold "username" (the e-mail), "password" and "screenname".
     */
    public void registerUser(ProgressDialog dialog, ArrayMap<String, String> values) {
        requestToken(WSGlobals.REGISTER_URL, new ArrayMap<>(values), dialog, null);
    }

    /**
     * Logs in with a token of a sign-in service (WSGlobals.SERVICE_FACEBOOK or SERVICE_GOOGLE).
     */
    public void loginByToken(ProgressDialog dialog, String service, String token) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("grant_type", service);
        params.put("token", token);
        requestToken(WSGlobals.TOKEN_URL, params, dialog, null);
    }

    public void refreshTokenRequest() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", getToken());
        requestToken(WSGlobals.TOKEN_URL, params, null, null);
    }

    /**
     * Forgets the tokens and tells the callbacks of the now inactive session.
     */
    public void clearSession() {
        mPrefs.edit().remove(WSGlobals.ACCESS_TOKEN).remove(KEY_REFRESH_TOKEN)
                .remove(KEY_EXPIRES_AT).apply();
        notifyCallbacks(this);
    }

    /**
     * Posts the form with the client credentials. A token reply is stored and the callbacks get
     * this session; any failure gives them null. The dialog is dismissed either way.
     */
    private void requestToken(String url, final Map<String, String> params,
                              final ProgressDialog dialog, final String username) {
        params.put("client_id", mClientId);
        params.put("client_secret", mClientSecret);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismiss(dialog);
                        try {
                            JSONObject token = new JSONObject(response);
                            SharedPreferences.Editor editor = mPrefs.edit()
                                    .putString(WSGlobals.ACCESS_TOKEN, token.getString(WSGlobals.ACCESS_TOKEN))
                                    .putString(KEY_REFRESH_TOKEN, token.getString(KEY_REFRESH_TOKEN))
                                    .putLong(KEY_EXPIRES_AT, System.currentTimeMillis()
                                            + token.getLong("expires_in") * 1000);
                            if (username != null) {
                                editor.putString(WSGlobals.KEY_USERNAME, username);
                            }
                            editor.apply();
                        } catch (JSONException e) {
                            GNTLog.e("Unreadable token reply", e);
                            notifyCallbacks(null);
                            return;
                        }
                        notifyCallbacks(Session.this);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GNTLog.d(error.toString());
                        dismiss(dialog);
                        notifyCallbacks(null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        GNTRequestUtils.getInstance(mContext).addToRequestQueue(request);
    }

    private void dismiss(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // The activity that showed the dialog may be gone already.
            e.printStackTrace();
        }
    }

    private void notifyCallbacks(Session session) {
        for (StatusCallback callback : mCallbacks) {
            callback.call(session);
        }
    }

    /**
     * Told of every status change: the session after a token was stored or cleared, null after a
     * request failed.
     */
    public interface StatusCallback {
        void call(Session session);
    }
}
