package com.ixlelio.gntutils.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixlelio.gntutils.GNTLog;

/**
 * Receives FCM events: data messages go to createDataNotification, and a new token goes to the
 * app's GNTFirebaseInstanceIDService.
 */
public abstract class GNTFirebaseMessagingService extends FirebaseMessagingService {

    //region Methods
    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message.getData() != null && !message.getData().isEmpty()) {
            createDataNotification(message);
        }
    }

    @Override
    public void onNewToken(String token) {
        Intent intent = new Intent(GNTFirebaseInstanceIDService.ACTION_NEW_TOKEN)
                .setPackage(getPackageName())
                .putExtra(GNTFirebaseInstanceIDService.EXTRA_TOKEN, token);
        try {
            startService(intent);
        } catch (IllegalStateException e) {
            // Background start refused; FCMHelper.updateFCM sends the token on the next start.
            GNTLog.e("Token service not started", e);
        }
    }

    protected abstract void createDataNotification(RemoteMessage message);
    //endregion
}
