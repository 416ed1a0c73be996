/*
 * Calls a callback every 15 minutes on the thread that created the task, with a first wait of 15
 * minutes, and sets the shared UPDATE flag before each call. Building the task starts the
 * schedule, resetUpdateTask restarts the countdown and cancel stops it.
 */
package com.ixlelio.woldshaking;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

class AsyncUpdateTask {

    /**
     * 1000 * 60 * 15 ms = 900000 ms, so the first run comes 15 minutes after scheduling, and the
     * period below repeats that gap.
     */
    private static final int RESET_TIME_DELAY = 1000 * 60 * 15;
    private static final int RESET_TIME_PERIOD = 1000 * 60 * 15;
    /**
     * Static, so every instance shares it; code here only ever sets it to true.
     */
    static boolean UPDATE = false;

    private Timer mTimer;

    AsyncUpdateTask(final UpdateTaskCallBack updateTaskCallBack) {

        startAsyncUpdateTask(updateTaskCallBack);

    }

    void resetUpdateTask(UpdateTaskCallBack updateTaskCallBack){
        // A cancelled Timer can't be scheduled again, so startAsyncUpdateTask builds a fresh one.
        mTimer.cancel();
        startAsyncUpdateTask(updateTaskCallBack);
    }

    void cancel() {
        mTimer.cancel();
    }

    private void startAsyncUpdateTask(final UpdateTaskCallBack updateTaskCallBack){

        try {

            // The Handler binds to the Looper of the thread that builds the task, so that thread
            // must have one; onUpdate then runs there and not on the Timer thread.
            final Handler handler = new Handler();

            TimerTask t = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UPDATE = true;
                            updateTaskCallBack.onUpdate();
                        }
                    });
                }
            };

            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(t, RESET_TIME_DELAY, RESET_TIME_PERIOD);

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }

    interface UpdateTaskCallBack {
        void onUpdate();
    }
}
