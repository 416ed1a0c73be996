/*
 * Tests the app's Firebase messaging service. A new token makes the service start an intent with
 * the new-token action; the test runs the resolved instance-ID service by hand and waits until the
 * backend holds a pushkeys record for the token. Data messages become a notification whose content
 * intent opens WorldShaking: a url gives a VIEW link under the app URL, while a payload gives a
 * resolve_from_json intent carrying that payload. setUp starts the app first, because registration
 * needs the virtual user key stored at start.
 */
package com.ixlelio.woldshaking.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ixlelio.gntutils.fcm.GNTFirebaseInstanceIDService;
import com.ixlelio.woldshaking.R;
import com.ixlelio.woldshaking.WorldShaking;
import com.ixlelio.woldshaking.WorldShakingTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import wsbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A fresh service per test, created in setUp.
     */
    private GNTFirebaseMessagingServiceImpl mMessaging;

    @Before
    public void setUp() throws Exception {
        WorldShakingTest.prepareHost();
        // The app's start stores the virtual user key that the registration waits for.
        WorldShakingTest.start(new Intent());
        mMessaging = Robolectric.buildService(GNTFirebaseMessagingServiceImpl.class).create().get();
    }

    @Test
    public void newTokenIsRegisteredWithTheBackend() throws Exception {
        mMessaging.onNewToken("token-j12");
        Intent tokenIntent;
        // Drains started services until the new-token intent appears; if it never does, the queue
        // returns null and getAction throws.
        do {
            tokenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!GNTFirebaseInstanceIDService.ACTION_NEW_TOKEN.equals(tokenIntent.getAction()));
        // The intent must resolve, through the manifest, to the app's own instance-ID service.
        assertEquals(GNTFirebaseInstanceIDServiceImpl.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveService(tokenIntent, 0).serviceInfo.name);
        // Started services are not run by the test host, so the service is created and given one
        // start command, flags 0 and start id 1.
        Robolectric.buildService(GNTFirebaseInstanceIDServiceImpl.class, tokenIntent).create().startCommand(0, 1);

        // The list is read once and then polled, so records must return a list the backend keeps
        // adding to.
        final List<Map<String, String>> pushKeys = Backend.shared().records("pushkeys");
        WorldShakingTest.await(() -> pushKeys.stream().anyMatch(r -> "token-j12".equals(r.get("push_key"))));
        Map<String, String> record = pushKeys.stream().filter(r -> "token-j12".equals(r.get("push_key"))).findFirst().get();
        // The record must name app "1", the default app, and device "AND".
        assertEquals("1", record.get("app_id"));
        assertEquals("AND", record.get("push_device"));
    }

    @Test
    public void dataMessageBecomesANotificationThatOpensWorldShaking() {
        // The manifest must route the Firebase messaging event to this service.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(mMessaging.getPackageName());
        assertEquals(GNTFirebaseMessagingServiceImpl.class.getName(),
                mMessaging.getPackageManager().resolveService(event, 0).serviceInfo.name);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mMessaging.onMessageReceived(new RemoteMessage.Builder("app@fcm.example")
                .addData("title", "Lineup").addData("body", "Out now").addData("url", "url/content/5300").build());
        // The message notification is read under id 0, the same id the later messages are read
        // under.
        Notification link = shadowOf(notifications).getNotification(0);
        Intent open = shadowOf(link.contentIntent).getSavedIntent();
        assertEquals("Lineup", link.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(WorldShaking.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(mMessaging.getString(R.string.app_url) + "/url/content/5300", open.getDataString());

        String payload = "{\"contenttype\":\"wsanongroupchatmessage\",\"channel\":\"lobby\",\"messagekey\":\"k501lobby\"}";
        mMessaging.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("payload", payload).build());
        Notification message = shadowOf(notifications).getNotification(0);
        open = shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(mMessaging.getString(R.string.new_message), message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(WorldShaking.class.getName(), open.getComponent().getClassName());
        assertEquals("resolve_from_json", open.getAction());
        // The payload must pass through to the intent unchanged.
        assertEquals(payload, open.getStringExtra("payload"));

        // A second payload while the first notification is untapped opens its own payload.
        String second = payload.replace("k501lobby", "k502lobby");
        mMessaging.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("payload", second).build());
        // The newest notification's intent must carry the second payload, not the first one.
        open = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(second, open.getStringExtra("payload"));
    }
}
