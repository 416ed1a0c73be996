/*
 * Polls every two seconds, while kiosk mode is on, whether the app's own process is in the
 * foreground, and starts the WorldShaking activity when it is not. onStartCommand creates the
 * Handler once and posts the first check. Each check reposts itself after it runs, and onDestroy
 * removes it so the loop ends with the service.
 */
package com.ixlelio.woldshaking.kioskmode;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ixlelio.woldshaking.WorldShaking;

import java.util.List;

/**
 * In kiosk mode, brings WorldShaking back to the front whenever another app has taken it.
 * BaseAppContext starts it in every process, so it stops itself when kiosk mode is off.
 */
public class KioskService extends Service {

    /**
     * Poll period in milliseconds, used for both the first check and each repeat.
     */
    private static final long CHECK_INTERVAL = 2000;

    private Handler mHandler;
    private Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            if (!isInForeground()) {
                Intent intent = new Intent(KioskService.this, WorldShaking.class);
                // NEW_TASK is required to start an activity from a service.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!WorldShaking.isKioskMode(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A null handler marks the first start, so repeated start commands do not post a second
        // check loop.
        if (mHandler == null) {
            mHandler = new Handler();
            mHandler.postDelayed(mCheck, CHECK_INTERVAL);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand and its kiosk check again.
        return START_STICKY;
    }

    private boolean isInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named after the package is matched, and the first match
                // decides. A null list or no match counts as not in the foreground, which triggers
                // a relaunch.
                if (process.processName.equals(getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mCheck);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
