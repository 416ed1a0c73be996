package com.ixlelio.gntutils.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app.
 */
public class GNTRequestUtils {

    //region Variables
    private static GNTRequestUtils mInstance;
    private final RequestQueue mRequestQueue;
    //endregion

    //region Constructors
    private GNTRequestUtils(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }
    //endregion

    //region Public Methods
    public static synchronized GNTRequestUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GNTRequestUtils(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
    //endregion

    //region Inner Classes
    public interface GNTRequestCallback<T> {
        void onSuccess(T result);

        void onError(Throwable error);
    }
    //endregion
}
