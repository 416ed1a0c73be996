/*
 * Shows and plays one audio stream: artwork, title, live stream info, a play/pause button, a like
 * button, a volume slider and an equalizer. onCreateView builds the screen and a notification
 * builder, registers a volume observer, and binds and starts GNTAudioService. When the service
 * connects, both listeners are registered on it. The content is then either fetched by ID through
 * the SDK or used as given, passed through a purchase check, and handed to initAudioPlayer.
 * initAudioPlayer loads the artwork, and playback starts once the image has loaded. Service
 * callbacks keep the button, loading wheel, equalizer and notification text in step with playback.
 * mRadioService stays null until the service is bound, and mCurrentContent may stay null until the
 * remote fetch returns, so most actions depend on both.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTColorUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTToast;
import com.ixlelio.gntutils.audio.GNTAudioHelper;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.GNTAudioStreamInfo;
import com.ixlelio.gntutils.audio.Stream;
import com.ixlelio.gntutils.external.EqualizerView;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTShapeDrawable;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.IabHelper;
import com.ixlelio.wsutils.billing.IabResult;
import com.ixlelio.wsutils.billing.Purchase;
import com.ixlelio.wsutils.helper.WSUtils;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.session.Session;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class WSSingleAudioPlayerFragment extends WSFragment {

    /**
     * Action set on the notification's reopen intent when menu settings were supplied.
     */
    public static final String ACTION_OPEN_WS_SINGLE_PLAYER = "open_single_player";
    /**
     * Action set on the notification's reopen intent when no menu settings were supplied.
     */
    public static final String ACTION_OPEN_WS_SINGLE_PLAYER_NEW_WINDOW = "open_single_player";
    private View mView;
    private ImageView mStreamImage, mPlayPauseButton, mButtonLike, mImageBackground;
    private TextView mStreamTitle, mStreamInfo;
    /**
     * Used by getRemoteContent only when no Content object was given before the service connected.
     */
    private String mCurrentContentID;
    /**
     * Content being played; null until set through setActualContent or filled by getRemoteContent,
     * and dereferenced by play, onStop and the purchase check.
     */
    private Content mCurrentContent;
    /**
     * Only checked for null, to choose the action on the notification intent.
     */
    private WSSettings.WSMenuSettings mSettings;
    /**
     * Bound audio service; null until onServiceConnected runs.
     */
    private GNTAudioService mRadioService;
    private Intent mIntent;
    /**
     * Set true on connect and false on disconnect; onCreateView binds only while it is false, and
     * onPause unbinds only while it is true.
     */
    private boolean isMusicServiceBound;
    /**
     * Created in onCreateView and reused by play and by the media callbacks to change the
     * notification's title, text and icon.
     */
    private NotificationCompat.Builder mBuilder;
    private ProgressWheel mLoadingWheel;
    private WorldShakingSDK mSDK;
    private RelativeLayout mBackground;
    private GNTShapeDrawable mGradient;
    private EqualizerView mEqualizer;
    private ContentAdapter mAdapter;
    private DataPassListener mPassData;
    /**
     * When true, play hands the notification builder to the service along with the stream.
     */
    private boolean mStartForeground = false;
    /**
     * Item clicks toggle the like state; the like button is routed through this listener, and the
     * position it passes is not used.
     */
    private ContentAdapter.OnItemClickListener mOnItemClickListener = new ContentAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            like_dislike_action();
        }

        @Override
        public void onActionClick(View v, int action, int position) {
            //Do nothing
        }
    };
    private RelativeLayout mOverlay;
    /**
     * Registered on the service in onServiceConnected and removed in onDestroy, so service events
     * only reach this fragment between those two points.
     */
    private GNTAudioHelper.OnMediaChangeListener mOnMediaChangeListener = new GNTAudioHelper.OnMediaChangeListener() {
        @Override
        public void onStart() {
            // Playback began, so the button now offers pause and the wheel shown by play is
            // hidden.
            mPlayPauseButton.setImageResource(R.drawable.ic_icon_pause);
            mLoadingWheel.setVisibility(View.GONE);
            mEqualizer.animateBars();
            // A failure while updating the notification is printed and ignored, so the UI changes
            // above still stand.
            try {
                mBuilder.setContentText(getString(R.string.playing));
                mRadioService.updateNotification(mBuilder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStop() {
            mPlayPauseButton.setImageResource(R.drawable.ic_icon_play);
            mLoadingWheel.setVisibility(View.GONE);
            mEqualizer.stopBars();
        }

        @Override
        public void onPause() {
            mPlayPauseButton.setImageResource(R.drawable.ic_icon_play);
            // Same notification update as onStart, but with the pause text and without a try
            // block.
            mBuilder.setContentText(mActivity.getString(R.string.pause));
            mRadioService.updateNotification(mBuilder);
            mLoadingWheel.setVisibility(View.GONE);
            mEqualizer.stopBars();
        }

        @Override
        public void onError(final int what, final int extra) {
            // Hidden before the attachment check, so this runs even when the fragment is detached.
            mLoadingWheel.setVisibility(View.GONE);

            if (mActivity != null && isAdded()) {
                // Posted to the UI thread, so the view and toast work runs there whatever thread
                // delivered the error.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPlayPauseButton.setImageResource(R.drawable.ic_icon_play);
                            mEqualizer.stopBars();

                            // Only a known error picks a specific message: what MEDIA_ERROR_KNOWN
                            // with extra MEDIA_ERROR_PREPARE gives failure_prepare, and with
                            // PREPARE_TIMEOUT gives failure_time_out. Any other pair, including an
                            // unknown what, gives the generic failure text.
                            if (what == GNTAudioHelper.MEDIA_ERROR_KNOWN && extra == GNTAudioHelper.MEDIA_ERROR_PREPARE) {
                                GNTToast.showToast(mActivity, mActivity.getString(R.string.failure_prepare));
                            } else if (what == GNTAudioHelper.MEDIA_ERROR_KNOWN && extra == GNTAudioHelper.MEDIA_ERROR_PREPARE_TIMEOUT) {
                                GNTToast.showToast(mActivity, mActivity.getString(R.string.failure_time_out));
                            } else {
                                GNTToast.showToast(mActivity,mActivity.getString(R.string.failure));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onInfo(int what, int extra) {

        }

        @Override
        public void onGotStreamInfo(final GNTAudioStreamInfo info) {
            // Writes the stream's reported title into the info line on the UI thread, and only
            // while the fragment is attached.
            if (isAdded() && mActivity != null) {
                try {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mStreamInfo.setText(info.getStreamTitle());
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    public WSSingleAudioPlayerFragment() {
        hasOptionsMenu();
    }

    /**
     * Only the ID is known here, so the content is fetched after the service binds.
     */
    public static WSSingleAudioPlayerFragment newInstance(WorldShakingSDK sdk, String content_id, boolean start_foreground) {
        WSSingleAudioPlayerFragment playerFragment = new WSSingleAudioPlayerFragment();
        playerFragment.setContentID(content_id);
        playerFragment.setSDK(sdk);
        playerFragment.setStartForeground(start_foreground);
        return playerFragment;
    }

    /**
     * Takes the content ID from the settings and keeps the settings, so the notification intent
     * gets ACTION_OPEN_WS_SINGLE_PLAYER.
     */
    public static WSSingleAudioPlayerFragment newInstance(WorldShakingSDK sdk, WSSettings. WSMenuSettings settings, boolean start_foreground) {
        WSSingleAudioPlayerFragment playerFragment = new WSSingleAudioPlayerFragment();
        playerFragment.setContentID(settings.getContent_id());
        playerFragment.setSettings(settings);
        playerFragment.setSDK(sdk);
        playerFragment.setStartForeground(start_foreground);
        return playerFragment;
    }

    /**
     * Content is given directly, so no ID is set and no remote fetch happens on connect.
     */
    public static WSSingleAudioPlayerFragment newInstance(WorldShakingSDK sdk,Content content, boolean start_foreground) {
        WSSingleAudioPlayerFragment playerFragment = new WSSingleAudioPlayerFragment();
        playerFragment.setActualContent(content);
        playerFragment.setSDK(sdk);
        playerFragment.setStartForeground(start_foreground);
        return playerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All setup below sits in one try block with an empty catch, so any exception leaves the
        // returned view only partly wired.
        mView = inflater.inflate(R.layout.fragment_singleaudioplayer, container, false);

        if (isAdded() && mActivity != null) {
            try {
                // Holds at most the current content, added by initAudioPlayer; the like action and
                // the empty check in initAudioPlayer both read it.
                mAdapter = new ContentAdapter(mActivity, ContentAdapter.AUDIO_STREAM_ENTRY, true ,1);
                mBackground = (RelativeLayout) mView.findViewById(R.id.single_audio_player_layout);
                mImageBackground = (ImageView) mView.findViewById(R.id.image_background);
                mStreamImage = (ImageView) mView.findViewById(R.id.radio_image);
                mStreamInfo = (TextView) mView.findViewById(R.id.stream_info);
                mStreamTitle = (TextView) mView.findViewById(R.id.stream_title);
                mPlayPauseButton = (ImageView) mView.findViewById(R.id.play_pause);
                mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
                mButtonLike = (ImageView) mView.findViewById(R.id.button_like);
                int background_color = ResourcesCompat.getColor(getResources(), R.color.BlackTransparentAA, null);
                mOverlay = (RelativeLayout) mView.findViewById(R.id.background_overlay);

                // The black scheme hides the image background and uses a gradient drawable for the
                // layout instead.
                if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
                    mImageBackground.setVisibility(View.GONE);
                    mGradient = new GNTShapeDrawable(mActivity);
                    mBackground.setBackground(mGradient);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mOverlay.setBackgroundColor(background_color);
                    } else {
                        mOverlay.setBackgroundColor(background_color);
                    }
                } else {
                    mOverlay.setBackgroundColor(background_color);
                }

                // The content may still be loaded remotely once the service is bound
                if (mCurrentContent != null) {
                    // Sets the heart only when content is already present; content fetched later
                    // does not pass through here.
                    setLikeIconFill();
                }
                // Captured once when the view is built; it is 0 while the content is not loaded
                // yet.
                final int position = mCurrentContent != null ? mCurrentContent.getPOS() : 0;
                mButtonLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onItemClick(view, position);
                    }
                });
                // Clears the action bar title while this screen shows.
                mActivity.getSupportActionBar().setTitle("");

                if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT)) {
                    // In the light scheme, multiplying the play icon by black darkens it.
                    mPlayPauseButton.getDrawable().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
                }

                mEqualizer = (EqualizerView) mView.findViewById(R.id.GNTEqualizerView);
                mEqualizer.setBarColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_icons_color());
                // Started and at once stopped, leaving the bars idle until onStart animates them.
                mEqualizer.animateBars();
                mEqualizer.stopBars();

                //Setup the observer to listen to the volume changes
                mVolumeObserver = new VolumeChangeObserver(mActivity);
                // Watching all of Settings.System including descendants, so any system setting
                // change makes the observer re-read the music volume; it is unregistered in
                // onDestroy.
                mActivity.getContentResolver().registerContentObserver(
                        android.provider.Settings.System.CONTENT_URI, true,
                        mVolumeObserver);

                //Init the Volume Control
                mVolumeControl = (SeekBar) mView.findViewById(R.id.seekBar);
                mVolumeControl.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mVolumeControl.getThumb().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
                }

                // The slider spans 0 to the music stream maximum and starts at the current level;
                // for example, a maximum of 15 and a level of 7 put the thumb near the middle.
                audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mVolumeControl.setMax(maxVol);
                mVolumeControl.setProgress(curVolume);

                mVolumeControl.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress,
                                                          boolean fromUser) {
                                // Every progress change is written to the music stream, whether
                                // fromUser is true or not, and flag 0 shows no system volume UI. A
                                // setProgress call from VolumeChangeObserver writes the same level
                                // back.
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                            }
                        });

                int main_color = GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color();
                Drawable final_drawable = new ColorDrawable(GNTColorUtils.darker(main_color, 1));
                mPlayPauseButton.setOnClickListener(mOnPlayPauseButtonClickListener);

                mBuilder = new NotificationCompat.Builder(mActivity);
                Intent intent = mActivity.getIntent();
                // Reuses the activity's own launch intent; CLEAR_TOP brings the existing activity
                // forward when the notification is tapped instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if (mSettings != null) {
                    intent.setAction(ACTION_OPEN_WS_SINGLE_PLAYER);
                } else {
                    intent.setAction(ACTION_OPEN_WS_SINGLE_PLAYER_NEW_WINDOW);
                }

                // Content goes in as JSON under "content"; when built from an ID the content is
                // still null here, and Gson writes the string "null".
                intent.putExtra("content", new Gson().toJson(mCurrentContent));
                // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
                // request code 0, so the latest content wins.
                PendingIntent pendInt = PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(pendInt)
                        .setSmallIcon(R.drawable.ic_icon_radio)
                        .setOngoing(true);

                // BIND_AUTO_CREATE creates the service for the binding, and startService keeps it
                // running after onPause unbinds, so playback can continue.
                if (!isMusicServiceBound) {
                    mIntent = new Intent(mActivity, GNTAudioService.class);
                    mActivity.bindService(mIntent, musicConnection, Context.BIND_AUTO_CREATE);
                    mActivity.startService(mIntent);
                }
            } catch (Exception e) {

            }
        }

        return mView;
    }

    /**
     * With an active session, flips the heart to the opposite of the current liked state, tells
     * the host through passData, then sends the like for adapter item 0. Without a session, the
     * activity gets NOT_LOGGED_IN.
     */
    private void like_dislike_action() {
        // Nothing can be liked before the content has arrived.
        if (mCurrentContent == null) return;
        if (Session.getInstance() != null && Session.getInstance().isSessionActive()) {
            // Any non-zero liked value counts as liked here, so the heart turns to outline.
            if (mCurrentContent.isLiked() != 0) {
                mButtonLike.setImageResource(R.drawable.heart_o);
                mButtonLike.setColorFilter(null);
            } else {
                mButtonLike.setImageResource(R.drawable.heart);
            }

            mPassData.passData("wsaudioplayer", mCurrentContent, true);

            // Item 0 exists only after initAudioPlayer has filled the adapter; before that, no
            // like request is sent.
            if (mAdapter.get(0) instanceof Content) {
                Content tmp_content = mAdapter.get(0);
                WSUtils.likeContent(mActivity, tmp_content, mSDK, mAdapter, 0);
            }
        } else {
            mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "wssingleradioplayer", mCurrentContent);
        }

    }

    /**
     * A liked value of exactly 1 shows the filled heart; any other value shows the outline with
     * its color filter cleared.
     */
    private void setLikeIconFill() {
        if (mCurrentContent.isLiked() == 1) {
            mButtonLike.setImageResource(R.drawable.heart);

        } else {
            mButtonLike.setImageResource(R.drawable.heart_o);
            mButtonLike.setColorFilter(null);
        }
    }

    @Override
    public void onPause() {
        // Unbinding leaves the started service playing; the flag is not changed here.
        super.onPause();

        if (isAdded() && mActivity != null) {
            try {
                if (isMusicServiceBound) {
                    mActivity.unbindService(musicConnection);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onStop() {
        // With app indexing enabled and a non-empty deeplink, starts a Firebase user action for
        // the content. Null content or a null deeplink throws inside the try block and is ignored.
        if (isAdded() && mActivity != null) {
            try {
                if (GNTDefaultSettings.getInstance().getAppstores().getAndroid().isEnable_google_app_indexing()) {
                    if (!mCurrentContent.getDeeplink_path().equals("")) {
                        FirebaseUserActions.getInstance().start(Content.getAction(mCurrentContent));
                    }
                }
            } catch (Exception e) {

            }
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removing the media change listener stops the service from calling into this fragment's
        // views after it is gone.
        super.onDestroy();

        if (mActivity != null) {
            if(mVolumeObserver != null) {
                mActivity.getContentResolver().unregisterContentObserver(mVolumeObserver);
            }
        }
        if (mRadioService != null) {
            mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup viewGroup = (ViewGroup) getView();

        // Removes all views. Alternatively, after obtaining
        // the parent, you could do parent.removeView(view).

        viewGroup.removeAllViewsInLayout();

        // Creates the new view and sets that view as this
        // fragment's root view
        View view = onCreateView(
                getActivity().getLayoutInflater(),
                viewGroup,
                null
        );

        // The fresh view becomes a child of the old root rather than replacing it.
        viewGroup.addView(view);
    }

    private View.OnClickListener mOnPlayPauseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            playPause();
        }
    };

    /**
     * Checks, in order, that the fragment is attached, the network is up, the service is bound and
     * the artwork has a drawable. A failed network check shows no_connected; a missing service or
     * artwork shows reopen.
     */
    private void play() {
        Drawable streamImageDrawable = mStreamImage.getDrawable();
        if (isAdded() && mActivity != null) {
            if (GNTBaseUtils.isNetworkAvailable(mActivity)) {
                if (mRadioService != null) {
                    if (streamImageDrawable != null) {
                        // Treats the artwork drawable as a BitmapDrawable; a null bitmap falls
                        // back to the radio icon.
                        if (((BitmapDrawable) mStreamImage.getDrawable()).getBitmap() != null) {
                            mBuilder.setLargeIcon(((BitmapDrawable) mStreamImage.getDrawable()).getBitmap());
                        } else {
                            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_radio));
                        }

                        mBuilder.setOngoing(true);
                        mBuilder.setContentTitle(mCurrentContent.getTitle());
                        mBuilder.setContentText(getString(R.string.playing));

                        /*
                            Check if the same stream is already playing
                         */

                        Stream stream = new Stream();
                        stream.setImage(mCurrentContent.getImage());
                        stream.setName(mCurrentContent.getTitle());
                        stream.setUrl(mCurrentContent.getContent());

                        // When the service is already playing an equal stream, only the UI is
                        // brought in line; otherwise the wheel shows and a new play starts.
                        if (mRadioService.isPlaying() && mRadioService.getStream().equals(stream)) {
                            if (mRadioService.isPlaying()) {
                                mPlayPauseButton.setImageResource(R.drawable.ic_icon_pause);
                                mLoadingWheel.setVisibility(View.GONE);
                                mEqualizer.animateBars();
                            } else {
                                mPlayPauseButton.setImageResource(R.drawable.ic_icon_play);
                                mLoadingWheel.setVisibility(View.GONE);
                                mEqualizer.stopBars();
                            }
                        } else {
                            mLoadingWheel.setVisibility(View.VISIBLE);

                            // With mStartForeground set, the builder goes along with the stream.
                            if (mStartForeground) {
                                mRadioService.play(stream, mBuilder);
                            } else {
                                mRadioService.play(stream);
                            }

                        }
                    } else {
                        GNTToast.showToast(mActivity,mActivity.getString(R.string.reopen));
                    }
                } else {
                    GNTToast.showToast(mActivity,mActivity.getString(R.string.reopen));
                }
            } else {
                GNTToast.showToast(mActivity,mActivity.getString(R.string.no_connected));
                mLoadingWheel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Needs a bound service; it is called from the media button stop and pause events.
     */
    private void stop() {
        mRadioService.stop();
    }

    /**
     * Before the service is bound, play shows the reopen toast.
     */
    private void playPause() {
        // Pausing a playing stream triggers the onPause callback, which updates the UI and
        // notification.
        if (mRadioService != null && mRadioService.isPlaying()) {
            mRadioService.pause();
        } else {
            play();
        }
    }

    /**
     * A non-empty Google product ID needs a purchase check. An owned item goes straight on.
     * Otherwise a purchase dialog opens; success adds the purchase to the activity's inventory and
     * updates it before continuing, and failure shows track_not_bought. A null or "" product ID
     * counts as free.
     */
    private void checkIfPurchasedOrFree() {
        if (mCurrentContent.getGoogle_product_id() != null && !mCurrentContent.getGoogle_product_id().equals("")) {
            mCurrentContent.checkIfItemIsPurchased(mActivity, false, new Content.PurchaseCallback() {
                @Override
                public void isPurchased(boolean purchased) {
                    if (purchased) {
                        initAudioPlayer();
                    } else {
                        mCurrentContent.createPurchaseDialog(mActivity, new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                if (result.isSuccess()) {
                                    mActivity.getInventory().addPurchase(info);
                                    mActivity.updateInventory();
                                    initAudioPlayer();
                                } else {
                                    GNTToast.showToast(mActivity,mActivity.getString(R.string.track_not_bought));
                                }
                            }
                        });
                    }
                }
            });
        } else {
            initAudioPlayer();
        }
    }

    private void initAudioPlayer() {

        // Runs only while the adapter is empty, so a second call on the same adapter does nothing.
        if (mAdapter.getItemCount() <= 0) {
            mStreamTitle.setText(mCurrentContent.getTitle());
            mStreamInfo.setEnabled(true);
            mAdapter.clear();
            mAdapter.add(mCurrentContent);
            mAdapter.notifyDataSetChanged();

            if (isAdded() && mActivity != null) {
                // Playback starts from the image callback, so it waits until the artwork is
                // loaded; a load error leaves playback unstarted.
                Picasso.with(mActivity)
                        .load(mCurrentContent.getImage())
                        .into(mStreamImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                play();
                            }

                            @Override
                            public void onError() {

                            }
                        });

                // Adds the content to the app index 2500 ms later, on the looper of the thread
                // that runs this.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WSUtils.addToAppIndex(mActivity, mCurrentContent);
                    }
                }, 2500);
            }
        }
    }

    /**
     * On connect, registers both listeners, marks the service bound, then fetches the content or
     * moves on to the purchase check.
     */
    private final ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GNTAudioService.MusicBinder binder = (GNTAudioService.MusicBinder) service;
            mRadioService = binder.getService();
            mRadioService.addMediaChangeListener(mOnMediaChangeListener);
            mRadioService.addMediaButtonListener(mOnMediaButtonListener);

            isMusicServiceBound = true;

            if (mCurrentContent == null) {
                getRemoteContent();
            } else {
                checkIfPurchasedOrFree();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isMusicServiceBound = false;
        }
    };

    /**
     * Requests content of type audiostreams by mCurrentContentID. On success it stores the result
     * and continues to the purchase check; on error it only prints, so the content stays null and
     * nothing plays.
     */
    private void getRemoteContent() {
        try {
            ArrayMap<String, String> options = new ArrayMap<>();
            options.put("id", mCurrentContentID);
            options.put("type", "audiostreams");

            mSDK.getContent(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
                @Override
                public void onSuccess(Content content) {
                    mCurrentContent = content;
                    checkIfPurchasedOrFree();
                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                }
            }, "wssingleradioplayer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSettings(WSSettings.WSMenuSettings mSettings) {
        this.mSettings = mSettings;
    }

    @Override
    public void setSDK(WorldShakingSDK mSDK) {
        this.mSDK = mSDK;
    }

    /**
     * Read by play to decide whether the notification builder goes to the service.
     */
    public void setStartForeground(boolean mStartForeground) {
        this.mStartForeground = mStartForeground;
    }

    @Override
    public void onAttach(Activity activity) {

        // The host activity must implement DataPassListener; otherwise attaching throws a
        // ClassCastException naming the activity.
        super.onAttach(activity);

        try {
            mPassData = (DataPassListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DataPassListener");
        }

    }

    public void setContentID(String contentID) {
        this.mCurrentContentID = contentID;
    }

    public void setActualContent(Content mCurrentContent) {
        this.mCurrentContent = mCurrentContent;
    }

    /**
     * Toggle and play both call playPause, so a play event while playing pauses. Stop and pause
     * both call stop(); next and previous are ignored.
     */
    private GNTAudioService.OnMediaButtonListener mOnMediaButtonListener = new GNTAudioService.OnMediaButtonListener() {
        @Override
        public void onTogglePlayback() {
            playPause();
        }

        @Override
        public void onPlay() {
            playPause();
        }

        @Override
        public void onStop() {
            stop();
        }

        @Override
        public void onPause() {
            stop();
        }

        @Override
        public void onNext() {

        }

        @Override
        public void onPrev() {

        }
    };



    //Volume control Observer
    private AudioManager audioManager;
    /**
     * Range and position are set in onCreateView; VolumeChangeObserver moves it when the system
     * volume changes.
     */
    private SeekBar mVolumeControl;
    private VolumeChangeObserver mVolumeObserver;

    /**
     * Inner class that drives the outer fragment's slider. Its Handler is created in the
     * constructor, so onChange runs on the looper of the thread that built it, here the thread
     * running onCreateView.
     */
    public class VolumeChangeObserver extends ContentObserver {
        private AudioManager audioManager;

        public VolumeChangeObserver(Context context) {
            super(new Handler());
            audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false opts out of self-change notifications.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Re-reads the music volume on any matching settings change and moves the slider; the
            // resulting onProgressChanged writes the same level back.
            int currentVolume =
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mVolumeControl.setProgress(currentVolume);
        }
    }

    /**
     * Implemented by the host activity; like_dislike_action calls it with source "wsaudioplayer",
     * the current content and true.
     */
    public interface DataPassListener {
        void passData(String source, Content selectedContent, boolean isFavourite);
    }
}
