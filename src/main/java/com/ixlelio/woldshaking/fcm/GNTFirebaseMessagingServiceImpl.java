/*
 * Turns a data-only Firebase message into a system notification whose tap opens the WorldShaking
 * activity. If the "url" entry contains the text "url", the intent views app_url joined with that
 * value. Otherwise the "payload" string is attached for ObjectResolver's open-from-JSON action,
 * and the title becomes the new-message string with an empty body. The request code and
 * notification ID are both fixed at 0, so each notification replaces the previous one.
 */
package com.ixlelio.woldshaking.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.fcm.GNTFirebaseMessagingService;
import com.ixlelio.woldshaking.R;
import com.ixlelio.woldshaking.WorldShaking;
import com.ixlelio.wsutils.helper.ObjectResolver;
import com.ixlelio.wsutils.objects.Notification;

import java.util.Map;

public class GNTFirebaseMessagingServiceImpl extends GNTFirebaseMessagingService {

    @Override
    protected void createDataNotification(final RemoteMessage message) {
        final Map<String,String> dataHashmap = message.getData();
        String title = dataHashmap.get("title");
        String body = dataHashmap.get("body");

        Intent action = new Intent(this, WorldShaking.class);

        // Example: a url of "a/url/1" opens app_url + "/a/url/1", while "news/5" lacks the text
        // and falls to the payload branch.
        if(dataHashmap.get("url") != null && dataHashmap.get("url").contains("url")){
            action.setAction(Intent.ACTION_VIEW);
            action.setData(Uri.parse(getString(R.string.app_url)+"/"+dataHashmap.get("url")));
        }else {
            action.setAction(ObjectResolver.ACTION_OPEN_FROM_JSON);
            try{
                action.putExtra("payload",dataHashmap.get("payload"));
                // If the payload is malformed JSON, this throws before the title and body are
                // reassigned, so the message's own title and body are kept, though the extra is
                // already attached.
                Notification notification = new Gson().fromJson(dataHashmap.get("payload"), Notification.class);
                title = getResources().getString(R.string.new_message);
                body = "";
                notification.getMessage();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes a pending intent with the same request code carry the new
        // extras, and ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, action,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_icon_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_user))
                .setAutoCancel(true)
                .setVibrate(new long[]{100,100,0,0,0})
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the ID is fixed, a new message replaces any notification from this service that
        // is still shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
