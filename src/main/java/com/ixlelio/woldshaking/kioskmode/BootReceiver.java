/*
 * On any broadcast it receives, launches the WorldShaking activity when kiosk mode is enabled;
 * otherwise it does nothing.
 */
package com.ixlelio.woldshaking.kioskmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlelio.woldshaking.WorldShaking;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (WorldShaking.isKioskMode(context)) {
            final Intent launchIntent = new Intent(context, WorldShaking.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // NEW_TASK.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }
}
