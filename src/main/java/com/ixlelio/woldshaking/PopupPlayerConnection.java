/*
 * Keeps a popup player view in step with a bound audio service. On connect it casts the binder to
 * get the service, shows or hides the popup by playback state, and registers a listener whose
 * callbacks update visibility, the play/pause icon and the stream text. The play/pause button
 * pauses the service or replays mStream, the last stream seen playing. Fade animations run only
 * when visibility actually changes. getService returns null until the service has connected.
 */
package com.ixlelio.woldshaking;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.audio.GNTAudioHelper;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.GNTAudioStreamInfo;
import com.ixlelio.gntutils.audio.Stream;

public class PopupPlayerConnection implements ServiceConnection {
    /**
     * Parent view holding the play_pause and stream_info children that every update looks up.
     */
    private View mPlayerPopUp;
    private Activity mActivity;
    /**
     * Null until onServiceConnected succeeds, and not cleared on disconnect.
     */
    private GNTAudioService mService;
    // The stream last seen playing; the service reports none while paused.
    private Stream mStream;

    /**
     * Only stores the references; the views are untouched until the service connects.
     */
    public PopupPlayerConnection(Activity activity, View popup) {
        mPlayerPopUp = popup;
        mActivity = activity;
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // A binder of another type throws ClassCastException, which the outer catch handles,
            // leaving mService null and no listener or click handler set.
            GNTAudioService.MusicBinder binder = (GNTAudioService.MusicBinder) iBinder;
            mService = binder.getService();

            // Syncs the popup with the state the service already has when binding completes.
            if (mService.isPlaying()) {
                mStream = mService.getStream();
                // The visibility check keeps an already visible popup from fading in again.
                // Selecting stream_info gives it the selected state that a marquee TextView needs
                // in order to scroll.
                if (mPlayerPopUp.getVisibility() != View.VISIBLE) {
                    mPlayerPopUp.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
                    mPlayerPopUp.setVisibility(View.VISIBLE);
                    (mPlayerPopUp.findViewById(R.id.stream_info)).setSelected(true);
                }
                // The inner try keeps a failure here, such as a null stream, from skipping
                // listener and click handler setup below.
                try {
                    ((ImageView) mPlayerPopUp.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_icon_pause);
                    ((TextView) mPlayerPopUp.findViewById(R.id.stream_info)).setText(mService.getStream().getName() + " " + mActivity.getString(R.string.playing));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // mStream is left unchanged, so a stream seen earlier can still be resumed from
                // the button.
                if (mPlayerPopUp.getVisibility() != View.GONE) {
                    mPlayerPopUp.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
                    mPlayerPopUp.setVisibility(View.GONE);
                }
                ((ImageView) mPlayerPopUp.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_icon_play);
            }

            // onGotStreamInfo posts its work to the UI thread. The other callbacks change the
            // views directly on whatever thread calls them.
            mService.addMediaChangeListener(new GNTAudioHelper.OnMediaChangeListener() {
                @Override
                public void onStart() {
                    // Refreshed on each start so the button resumes the most recently started
                    // stream.
                    mStream = mService.getStream();
                    if (mPlayerPopUp.getVisibility() != View.VISIBLE) {
                        mPlayerPopUp.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
                        mPlayerPopUp.setVisibility(View.VISIBLE);
                        (mPlayerPopUp.findViewById(R.id.stream_info)).setSelected(true);
                    }
                    try {
                        ((TextView) mPlayerPopUp.findViewById(R.id.stream_info)).setText(mService.getStream().getName() + " " + mActivity.getString(R.string.playing));
                        ((ImageView) mPlayerPopUp.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_icon_pause);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A stop hides the popup and resets the icon but keeps mStream for resuming.
                @Override
                public void onStop() {
                    if (mPlayerPopUp.getVisibility() != View.GONE) {
                        mPlayerPopUp.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
                        mPlayerPopUp.setVisibility(View.GONE);
                    }
                    ((ImageView) mPlayerPopUp.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_icon_play);
                }

                @Override
                public void onInfo(int what, int extra) {

                }

                // A pause leaves the popup visible and changes only the icon.
                @Override
                public void onPause() {
                    ((ImageView) mPlayerPopUp.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_icon_play);
                }

                // An error is handled the same way as a stop.
                @Override
                public void onError(int what, int extra) {
                    if (mPlayerPopUp.getVisibility() != View.GONE) {
                        mPlayerPopUp.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
                        mPlayerPopUp.setVisibility(View.GONE);
                    }
                    ((ImageView) mPlayerPopUp.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_icon_play);
                }

                @Override
                public void onGotStreamInfo(final GNTAudioStreamInfo info) {
                    // Views may only be changed on the UI thread, so the update is posted there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (info != null) {
                                    // The text is replaced only by a non-empty title that differs
                                    // from the one shown; a null info falls back to the stream
                                    // name plus the playing label.
                                    if (!info.getStreamTitle().equals("") && !info.getStreamTitle().equals(((TextView)
                                            mPlayerPopUp.findViewById(R.id.stream_info)).getText().toString())) {
                                        ((TextView) mPlayerPopUp.findViewById(R.id.stream_info)).setText(info.getStreamTitle());
                                    }
                                } else {
                                    ((TextView) mPlayerPopUp.findViewById(R.id.stream_info)).setText(mService.getStream().getName() + " " + mActivity.getString(R.string.playing));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // If the service is not playing and no stream has been seen since connecting, a tap
            // does nothing.
            mPlayerPopUp.findViewById(R.id.play_pause).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mService.isPlaying()) {
                        mService.pause();
                    } else if (mStream != null) {
                        mService.play(mStream);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is reset here, so mService keeps its last reference after a disconnect.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    public GNTAudioService getService() {
        return mService;
    }
}
