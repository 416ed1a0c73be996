/*
 * Plays one network audio stream at a time through a MediaPlayer and reports its state to
 * registered listeners. play() releases any previous player, takes a wifi lock and builds a new
 * player. startStream() prepares that player on a background thread, while a watchdog thread polls
 * isLoading and forces an error once the prepare timeout passes. onPrepared() starts playback and
 * clears isLoading, and the watchdog then starts a timer that fetches stream metadata every five
 * seconds. isLoading, mAudioPlayer and mStream are shared by these threads and the platform
 * callbacks; stop(), onError() and resetPlayer() tear the player down, and audio focus or
 * connectivity changes pause, duck or stop it.
 */
package com.ixlelio.gntutils.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.PowerManager;
import android.widget.Toast;

import com.ixlelio.gntutils.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GNTAudioHelper implements OnAudioFocusChangeListener,
        OnPreparedListener, OnErrorListener, OnInfoListener,
        OnCompletionListener {

    /**
     * How long the watchdog in play() waits for isLoading to clear before it forces an error:
     * 40000 ms, checked every 500 ms, so about 80 checks.
     */
    public static final int PREPARE_TIMEOUT_IN_MILLISECONDS = 40000; // 40 secs
    /**
     * Passed as extra to onError when setDataSource or prepare throws in startStream().
     */
    public static final int MEDIA_ERROR_PREPARE = -21;
    /**
     * Passed as what to onError on both the prepare-failure path and the timeout path; the timeout
     * path passes MEDIA_ERROR_PREPARE_TIMEOUT as extra.
     */
    public static final int MEDIA_ERROR_KNOWN = -11;
    public static final int MEDIA_ERROR_PREPARE_TIMEOUT = -11;
    /**
     * The current player, null before the first play() and after resetPlayer(), which is why most
     * callers check for null or catch exceptions.
     */
    private MediaPlayer mAudioPlayer;
    private Stream mStream;
    /**
     * True from play() until onPrepared(), resetPlayer() or the watchdog timeout; while it is set,
     * play() ignores new requests and the watchdog keeps polling.
     */
    private boolean isLoading = false;
    /**
     * Created lazily by addMediaChangeListener(), so every notify loop checks it for null first.
     */
    private ArrayList<OnMediaChangeListener> mOnMediaChangeListeners;
    private Context mContext;
    private AudioManager mAudioManager;
    private Timer mTimer;
    /**
     * Lock for the current stream; play() releases a held lock before creating a new one, and
     * stop() and onError() release it.
     */
    private WifiLock mWifiLock;

    /**
     * Audio focus and the media button receiver are claimed once here rather than on each play()
     * call, so focus changes reach this helper from creation on.
     */
    public GNTAudioHelper(Context context) {

        // Create audio manager
        mContext = context;
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);

        // Register for focus changes
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Register receiver for media button events
        mAudioManager.registerMediaButtonEventReceiver(new ComponentName(
                mContext, RemoteControlReceiver.class));

        // handle connectivity loss
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver recever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                // Only a total loss of connectivity acts here: a playing stream is stopped and a
                // toast is shown, with any failure to show the toast ignored. A stream that is
                // still loading is not stopped, since isPlaying() stays false until playback
                // starts.
                if (noConnectivity) {
                    if (isPlaying()) {
                        stop();
                    }
                    try {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.connection_lost),
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }
                }
            }
        };
        context.registerReceiver(recever, filter);
    }

    /**
     * Ignored while a previous stream is still loading; otherwise the old player is released
     * first, which also clears isLoading.
     */
    public void play(final Stream stream) {
        if (!isLoading) {
            resetPlayer();
            // Hold a wifi lock so the connection stays up while streaming, releasing the previous
            // stream's lock first
            if (mWifiLock != null && mWifiLock.isHeld()) mWifiLock.release();
            WifiManager wm = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            // Full-mode lock that keeps wifi on; the acquire is balanced by the release in stop()
            // or onError().
            mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
            mWifiLock.acquire();

            mAudioPlayer = new MediaPlayer();

            // Keep the CPU awake while playing music
            mAudioPlayer.setWakeMode(mContext.getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);

            mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mAudioPlayer.setOnPreparedListener(this);
            mAudioPlayer.setOnErrorListener(this);
            mAudioPlayer.setOnCompletionListener(this);

            // Set before the prepare thread starts, so the watchdog below sees a loading state on
            // its first check.
            isLoading = true;

            // Start stream
            startStream(stream);

            // If it is stuck in a loading state
            // just abort this media player and
            // start an error state
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // startTime holds the deadline, the current time plus 40000 ms; the loop
                    // sleeps in 500 ms steps until isLoading clears or the deadline passes.
                    long startTime = System.currentTimeMillis()
                            + PREPARE_TIMEOUT_IN_MILLISECONDS;
                    while (isLoading) {
                        if (startTime > System.currentTimeMillis()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Aborts loading state by
                            // directing to error state
                            cancel();
                            // onError resets the player, notifies listeners and releases the wifi
                            // lock. The explicit clear below still ends the loop in the case where
                            // the player was already null and resetPlayer() left isLoading set.
                            onError(mAudioPlayer, MEDIA_ERROR_KNOWN,
                                    MEDIA_ERROR_PREPARE_TIMEOUT);

                            // Stop loading state
                            isLoading = false;
                            break;
                        }

                    }
                    // Reached after a successful prepare and after a timeout alike, so metadata
                    // polling starts once loading ends either way.
                    startStreamInfoTask();
                }
            }).start();
        }
    }

    private void startStream(final Stream stream) {
        // Captures the player this call was made for, so a failure can tell whether that player
        // has since been replaced or released.
        final MediaPlayer player = mAudioPlayer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // mStream is assigned on this background thread, so getStream() can return the
                    // previous stream until this line runs.
                    mStream = stream;
                    mAudioPlayer.setDataSource(mStream.getUrl());
                    // The blocking prepare runs on this background thread rather than on the
                    // caller's thread.
                    mAudioPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();

                    // Directly go and
                    // stop loading state with error, unless this player was already aborted
                    if (player == mAudioPlayer)
                        onError(mAudioPlayer, MEDIA_ERROR_KNOWN,
                                MEDIA_ERROR_PREPARE);
                }
            }
        }).start();

    }

    /**
     * Resets the player, forwards what and extra to every listener, then releases the wifi lock;
     * an exception in any step skips the remaining steps and is only printed. Returning false
     * tells MediaPlayer the error was not handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            resetPlayer();
            if (mOnMediaChangeListeners != null) {
                for (OnMediaChangeListener listener : mOnMediaChangeListeners) {
                    listener.onError(what, extra);
                }
            }
            mWifiLock.release();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            mp.start();
            isLoading = false;
            if (mOnMediaChangeListeners != null) {
                for (OnMediaChangeListener listener : mOnMediaChangeListeners) {
                    listener.onStart();
                }
            }

        } catch (Exception e) {
        }
    }

    public boolean isPlaying() {
        // A missing or released player counts as not playing
        boolean retVal = false;
        try {
            retVal = mAudioPlayer.isPlaying();

        } catch (Throwable e) {
        }

        return retVal;
    }

    /**
     * Releases the player, sends onStop to every listener even when nothing was playing, and
     * releases the wifi lock, ignoring a failed release.
     */
    public void stop() {
        resetPlayer();

        if (mOnMediaChangeListeners != null) {
            for (OnMediaChangeListener listener : mOnMediaChangeListeners) {
                listener.onStop();
            }
        }

        // Release the wifi lock
        try {
            mWifiLock.release();
        } catch (Exception e) {
        }
    }

    public Stream getStream() {
        return mStream;
    }

    /**
     * Callbacks can arrive on background threads: onError comes from the prepare thread or the
     * watchdog, and onGotStreamInfo comes from the metadata timer.
     */
    public interface OnMediaChangeListener {
        public void onStart();

        public void onStop();

        public void onPause();

        public void onError(int what, int extra);

        public void onGotStreamInfo(GNTAudioStreamInfo streamInfo);

        public void onInfo(int what, int extra);
    }

    /**
     * Does nothing when no player exists, so focus events between streams are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (mAudioPlayer != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    if (!isPlaying()) {
                        mAudioPlayer.start();

                        if (mOnMediaChangeListeners != null) {
                            for (OnMediaChangeListener listener : mOnMediaChangeListeners) {
                                listener.onStart();
                            }
                        }
                    }

                    // Restoring full volume also undoes the 0.1 duck level set in the case below.
                    if (mAudioPlayer != null)
                        mAudioPlayer.setVolume(1.0f, 1.0f);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time:
                    // stop playback, free the player and release the wifi lock
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Lost focus for a short time, but we have to stop
                    // playback. We don't release the media player because
                    // playback
                    // is likely to resume
                    if (isPlaying()) {
                        mAudioPlayer.pause();

                        if (mOnMediaChangeListeners != null) {
                            for (OnMediaChangeListener listener : mOnMediaChangeListeners) {
                                listener.onPause();
                            }
                        }
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lost focus for a short time, but it's ok to keep playing
                    // at an attenuated level
                    if (isPlaying() && mAudioPlayer != null)
                        mAudioPlayer.setVolume(0.1f, 0.1f);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Duplicates are detected with contains(), so a listener is added only once and receives each
     * event once.
     */
    public void addMediaChangeListener(OnMediaChangeListener mediaChangeListener) {
        if (mOnMediaChangeListeners == null) {
            mOnMediaChangeListeners = new ArrayList<>();
        }

        if (!mOnMediaChangeListeners.contains(mediaChangeListener))
            mOnMediaChangeListeners.add(mediaChangeListener);
    }

    public void removeMediaChangeListener(
            OnMediaChangeListener mediaChangeListener) {
        if (mOnMediaChangeListeners != null
                && mOnMediaChangeListeners.contains(mediaChangeListener))
            mOnMediaChangeListeners.remove(mediaChangeListener);
    }

    /**
     * Failures from reset or release are swallowed; if either throws, mAudioPlayer keeps its old
     * reference. isLoading is cleared only when a player existed.
     */
    private void resetPlayer() {
        if (mAudioPlayer != null) {
            try {

                mAudioPlayer.reset();
                mAudioPlayer.release();
                mAudioPlayer = null;
            } catch (Exception e) {
            }
            isLoading = false;
        }
    }

    /**
     * Used only by the watchdog timeout; if setting the data source throws, the player is reset,
     * and onError then releases it.
     */
    private void cancel() {
        try {
            mAudioPlayer.setDataSource(new String());
        } catch (Exception e) {
            e.printStackTrace();
            mAudioPlayer.reset();
        }
    }

    /**
     * Replaces any earlier timer, then polls metadata for mStream at once and every 5000 ms after
     * that. The first poll that finds no listeners or no info cancels the timer, so polling stays
     * off until this method is called again.
     */
    public void startStreamInfoTask() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the timer's thread and reads mStream, which a later play() can
                    // replace between polls.
                    GNTAudioStreamInfo streamInfo = GNTIcyStreamMeta
                            .getMetadata(mStream.getUrl());
                    if (mOnMediaChangeListeners != null && streamInfo != null) {
                        for (OnMediaChangeListener listener : mOnMediaChangeListeners) {
                            listener.onGotStreamInfo(streamInfo);
                        }
                    } else {
                        mTimer.cancel();
                    }
                }
            }, 0, 5 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopStreamInfoTask() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
            }

        } catch (Exception e) {
        }

    }

    /**
     * Forwards each info event to every listener; returning true marks it as handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (mOnMediaChangeListeners != null) {
            for (OnMediaChangeListener listener : mOnMediaChangeListeners) {
                listener.onInfo(what, extra);
            }
        }

        return true;
    }

    /**
     * The end of the stream is handled as a stop, which releases the player and the wifi lock and
     * notifies listeners.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stop();
    }

}
