package com.ixlelio.woldshaking.kioskmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ixlelio.woldshaking.WorldShaking;

/**
 * In kiosk mode, turns the screen straight back on when it goes off. BaseAppContext registers it
 * for every process, so it does nothing when kiosk mode is off.
 */
public class OnScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WorldShaking.isKioskMode(context)) {
            // The shared lock wakes the screen when acquired; it is released at once so that the
            // screen can go off again by the usual timeout.
            PowerManager.WakeLock wakeLock = ((BaseAppContext) context.getApplicationContext()).getWakeLock();
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock.acquire();
            wakeLock.release();
        }
    }
}
