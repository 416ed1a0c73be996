/*
 * When the process starts, this Application registers a runtime receiver for screen-off broadcasts
 * and starts KioskService. It also creates a single wake lock on first use and hands the same one
 * out through getWakeLock.
 */
package com.ixlelio.woldshaking.kioskmode;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class BaseAppContext extends Application {

    private static final String POWER_TAG = "wakeup";

    /**
     * Created on the first getWakeLock call and reused on every later call.
     */
    private PowerManager.WakeLock mWakeLock;
    private OnScreenOffReceiver mScreenOffReceiver;


    @Override
    public void onCreate() {
        super.onCreate();
        registerKioskModeScreenOffReceiver();
        startKioskService();
    }

    private void registerKioskModeScreenOffReceiver() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mScreenOffReceiver = new OnScreenOffReceiver();
        // Screen-off broadcasts are delivered only to receivers registered at runtime, not to ones
        // declared in the manifest.
        registerReceiver(mScreenOffReceiver, filter);
    }

    @SuppressLint("InvalidWakeLockTag")
    public PowerManager.WakeLock getWakeLock() {
        if (mWakeLock == null) {
            //lazy loading: first call, create mWakeLock via PowerManager.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen on, and ACQUIRE_CAUSES_WAKEUP turns it on at acquire
            // time; acquiring and releasing are left to callers.
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, POWER_TAG);
        }
        return mWakeLock;
    }

    private void startKioskService() {
        startService(new Intent(this, KioskService.class));
    }
}
