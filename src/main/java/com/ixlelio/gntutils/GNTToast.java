/*
 * runOnUiThread runs the toast at once on the main thread and queues it from any other thread.
 */
package com.ixlelio.gntutils;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows short toasts from any thread.
 */
public class GNTToast {

    public static void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
