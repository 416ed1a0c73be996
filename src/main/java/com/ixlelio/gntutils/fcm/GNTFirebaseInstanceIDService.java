package com.ixlelio.gntutils.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Hands a new FCM token to sendRegistrationToServer on a worker thread. GNTFirebaseMessagingService
 * starts it with ACTION_NEW_TOKEN and the token in EXTRA_TOKEN; the app's implementation must be
 * declared with an intent filter for ACTION_NEW_TOKEN. Started without a token, it sends the
 * current one.
 */
public abstract class GNTFirebaseInstanceIDService extends IntentService {

    //region Variables
    public static final String ACTION_NEW_TOKEN = "com.ixlelio.gntutils.fcm.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";
    //endregion

    //region Constructors
    public GNTFirebaseInstanceIDService() {
        super("GNTFirebaseInstanceIDService");
    }
    //endregion

    //region Methods
    @Override
    protected void onHandleIntent(Intent intent) {
        String token = intent != null ? intent.getStringExtra(EXTRA_TOKEN) : null;
        if (token == null) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        if (token != null) {
            sendRegistrationToServer(token);
        }
    }

    /**
     * Runs on a worker thread, so it may block.
     */
    protected abstract void sendRegistrationToServer(String token);
    //endregion
}
