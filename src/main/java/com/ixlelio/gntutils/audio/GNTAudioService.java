/*
 * Bound service that owns one GNTAudioHelper and exposes itself to clients through MusicBinder and
 * the static mAudioService reference. onCreate() builds the helper and registers an internal
 * listener whose only effect is to leave the foreground on errors. Clients call play(), stop(),
 * pause() or stopStream() directly. The play overload that takes a builder posts the notification
 * and enters the foreground, and updateNotification() reposts it after that. Actions delivered to
 * onStartCommand() are forwarded to a single OnMediaButtonListener set by a client.
 */
package com.ixlelio.gntutils.audio;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ixlelio.gntutils.audio.GNTAudioHelper.OnMediaChangeListener;

public class GNTAudioService extends Service {
    /**
     * Set in onCreate() so other code can reach the running instance without binding; it is null
     * until the service has been created.
     */
    public static GNTAudioService mAudioService;
    public static final String ACTION_PAUSE = "com.ixlelio.gntutils.audio.action.PAUSE";
    public static final String ACTION_STOP = "com.ixlelio.gntutils.audio.action.STOP";
    public static final String ACTION_PLAY = "com.ixlelio.gntutils.audio.action.PLAY";
    public static final String ACTION_NEXT = "com.ixlelio.gntutils.audio.action.NEXT";
    public static final String ACTION_PREV = "com.ixlelio.gntutils.audio.action.PREV";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.ixlelio.gntutils.audio.action.TOGGLE_PLAYBACK";
    private GNTAudioHelper mAudioHelper;
    private NotificationManager mNotificationManager; // to manage notification
    /**
     * The same id is used for notify() and startForeground(), so updates replace the foreground
     * notification instead of adding a second one.
     */
    private static final int NOTIFY_ID = 1; // for notification

    // binder
    private final IBinder musicBind = new MusicBinder();

    /**
     * Set by the play overload that takes a builder and never cleared here; updateNotification()
     * posts only once it is true.
     */
    private boolean mForeground;

    /**
     * Delegates to the helper, so it works only after onCreate() has built mAudioHelper.
     */
    public void addMediaChangeListener(OnMediaChangeListener mediaChangeListener) {
        mAudioHelper.addMediaChangeListener(mediaChangeListener);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addMediaButtonListener(OnMediaButtonListener mediaButtonListener) {
        mOnMediaButtonListener = mediaButtonListener;
    }

    public void removeMediaButtonListener() {
        mOnMediaButtonListener = null;
    }
    public void removeMediaChangeListener(
            OnMediaChangeListener mediaChangeListener) {
        mAudioHelper.removeMediaChangeListener(mediaChangeListener);
    }

    public void startStreamInfoTask() {
        mAudioHelper.startStreamInfoTask();
    }

    public void stopStreamInfoTask() {
        mAudioHelper.stopStreamInfoTask();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //create the service
        // start up notification manager
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // start up audio helper
        mAudioHelper = new GNTAudioHelper(this);
        mAudioHelper.addMediaChangeListener(mOnMediaChangeListener);
        mAudioService = this;
    }

    public void play(Stream stream) {
        mAudioHelper.play(stream);
    }

    /**
     * Starts the helper first, then posts the notification and promotes the service to the
     * foreground, building the notification twice from the same builder.
     */
    public void play(Stream stream, NotificationCompat.Builder builder) {
        mForeground = true;

        mAudioHelper.play(stream);
        mNotificationManager.notify(NOTIFY_ID, builder.build());
        startForeground(NOTIFY_ID, builder.build());
    }

    public void stop() {
        try {
            mAudioHelper.stop();
            stopForeground(true);
            stopStreamInfoTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the player the same way stop() does, so playing again needs a new play() call.
     */
    public void pause() {
        try {
            mAudioHelper.stop();
            stopForeground(true);
            stopStreamInfoTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback and metadata polling but keeps the service in the foreground with its
     * notification.
     */
    public void stopStream() {
        try {
            mAudioHelper.stop();
            stopStreamInfoTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return (mAudioHelper.isPlaying());
    }

    /**
     * Returns null while a stream is loading or after a stop, because it checks isPlaying() first.
     */
    public Stream getStream() {
        return isPlaying() ? mAudioHelper.getStream() : null;
    }

    public void updateNotification(NotificationCompat.Builder builder) {
        if (mForeground) {
            mNotificationManager.notify(NOTIFY_ID, builder.build());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent throws here and is caught. Actions are dropped unless a button
            // listener is set.
            if (intent.getAction() != null) {
            if (mOnMediaButtonListener!=null) {
                String action = intent.getAction();
                switch (action) {

                    case ACTION_TOGGLE_PLAYBACK:
                        mOnMediaButtonListener.onTogglePlayback();
                        break;
                    case ACTION_PLAY:
                        mOnMediaButtonListener.onPlay();
                        break;
                    case ACTION_PAUSE:
                        mOnMediaButtonListener.onPause();
                        break;
                    case ACTION_STOP:
                        mOnMediaButtonListener.onStop();
                        break;
                    case ACTION_NEXT:
                        mOnMediaButtonListener.onNext();
                        break;
                    case ACTION_PREV:
                        mOnMediaButtonListener.onPrev();
                        break;
                    default:
                        break;
                }
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Stops playback, leaves the foreground and stops metadata polling when the service ends.
     */
    @Override
    public void onDestroy() {
        stop();
    }

    public class MusicBinder extends Binder {
        public GNTAudioService getService() {
            return GNTAudioService.this;
        }

    }


    private OnMediaChangeListener mOnMediaChangeListener = new OnMediaChangeListener() {

        @Override
        public void onStart() {


        }

        @Override
        public void onStop() {

        }

        @Override
        public void onPause() {
        }

        // Leaves the foreground and removes the notification when the helper reports an error,
        // such as a prepare failure or a timeout.
        @Override
        public void onError(int what, int extra) {
            stopForeground(true);
        }

        @Override
        public void onGotStreamInfo(GNTAudioStreamInfo streamInfo) {

        }

        @Override
        public void onInfo(int what, int extra) {

        }
    };

    private OnMediaButtonListener mOnMediaButtonListener;

    /**
     * Implemented by a client; each method matches one ACTION_ constant handled in
     * onStartCommand().
     */
    public interface OnMediaButtonListener {

        public void onTogglePlayback();

        public void onPlay();

        public void onPause();

        public void onPrev();

        public void onNext();

        public void onStop();

    }

}
