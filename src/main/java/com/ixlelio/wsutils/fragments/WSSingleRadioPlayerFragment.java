/*
 * Shows a single radio stream from one content item, with play and pause, a volume slider that
 * stays in step with the system music volume, and an ongoing notification. The content is fetched
 * by id through the SDK, or reused if already set, and then drives the title, images and app-index
 * entry. Playback runs in a bound GNTAudioService that onResume binds and starts and onPause
 * unbinds. When the service connects, it either loads the content or toggles playback. The
 * service's media-change callbacks then keep the button, loading wheel, equalizer and notification
 * text in step, and media-button callbacks route back to playPause and stop.
 */
package com.ixlelio.wsutils.fragments;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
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
import com.ixlelio.gntutils.BlurTransformation;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTToast;
import com.ixlelio.gntutils.audio.GNTAudioHelper;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.GNTAudioStreamInfo;
import com.ixlelio.gntutils.audio.Stream;
import com.ixlelio.gntutils.external.EqualizerView;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.helper.WSUtils;
import com.ixlelio.wsutils.objects.Content;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Must be created through newInstance or given its id, SDK and foreground flag through the setters
 * before it is attached. onCreateView reads those values, and onServiceConnected may start
 * playback as soon as the service binds.
 */
public class WSSingleRadioPlayerFragment extends WSFragment {

    /**
     * Used as the notification intent's action when menu settings were supplied through
     * setSettings.
     */
    public static final String ACTION_OPEN_WS_SINGLE_PLAYER_NEW_WINDOW = "open_single_player";
    public static final String ACTION_OPEN_WS_SINGLE_PLAYER = "open_single_player";

    /**
     * Only checked for null, to choose the action of the notification's content intent.
     */
    private WSSettings.WSMenuSettings mSettings;
    /**
     * Id sent to the SDK when mCurrentContent is null, and saved across re-creation.
     */
    private String mCurrentContentID;
    private Content mCurrentContent;
    private RelativeLayout mRadioLayout;
    private ImageView mStreamImage;
    private TextView mStreamInfo;
    private TextView mStreamTitle;
    private ImageView mPlayPauseButton;
    private View mView;
    private RelativeLayout mBackgroundOverlay;
    private ImageView mBackgroundImage;
    private WorldShakingSDK mSDK;
    /**
     * Set only in onServiceConnected, so each caller null-checks it before use.
     */
    private GNTAudioService mRadioService;
    /**
     * Set true on connect and false on disconnect; onResume binds again only while it is false.
     */
    private boolean isMusicServiceBound;
    private EqualizerView mEqualizer;
    private SeekBar mVolumeControl;
    private AudioManager audioManager;
    private ProgressWheel mLoadingWheel;
    private VolumeChangeObserver mVolumeObserver;
    /**
     * One builder is reused for every notification update, so the large icon, title and text
     * persist until overwritten.
     */
    private NotificationCompat.Builder mBuilder;
    private ImageView mButtonLike;
    private Intent mIntent;
    /**
     * When true, play passes mBuilder to the service so playback runs with the notification;
     * otherwise the stream plays without it.
     */
    private boolean mStartForeground;


    /**
     * Kept argument-free so the system can re-create the fragment; its inputs return through
     * onCreate's saved state.
     */
    public WSSingleRadioPlayerFragment() {
        super();
        // Required empty public constructor

        hasOptionsMenu();

    }

    /**
     * Finds and styles all views, wires the volume slider and the play button, and prepares the
     * notification builder. All of this is skipped unless the fragment is attached with an
     * activity. receiveContent then runs in every case, and any exception during setup is only
     * printed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mView = inflater.inflate(R.layout.fragment_standalone_singleaudioplayerfragment, container, false);

        // Semi-transparent black laid over the blurred background image so the text stays
        // readable.
        int background_color = ResourcesCompat.getColor(getResources(), R.color.BlackTransparent55, null);

        if (isAdded() && mActivity != null) {
            try {
                mRadioLayout = (RelativeLayout) mView.findViewById(R.id.radio_layout);
                mStreamImage = (ImageView) mView.findViewById(R.id.radio_image);
                mStreamInfo = (TextView) mView.findViewById(R.id.stream_info);
                mStreamTitle = (TextView) mView.findViewById(R.id.stream_title);
                mBackgroundImage = (ImageView) mView.findViewById(R.id.imageView3);
                mBackgroundOverlay = (RelativeLayout) mView.findViewById(R.id.background_overlay);
                mPlayPauseButton = (ImageView) mView.findViewById(R.id.play_pause);
                mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
                mButtonLike = (ImageView) mView.findViewById(R.id.button_like);
                // The like button is hidden in this player.
                mButtonLike.setVisibility(View.GONE);

                // Status bar colouring exists only from Lollipop on, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    mActivity.getWindow().setStatusBarColor(GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color());

                // In the light scheme, the play button's icon is multiplied with white.
                if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT)) {
                    mPlayPauseButton.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }

                mBackgroundOverlay.setBackgroundColor(background_color);

                mPlayPauseButton.setOnClickListener(mOnPlayPauseButtonClickListener);

                mEqualizer = (EqualizerView) mView.findViewById(R.id.GNTEqualizerView);
                mEqualizer.setBarColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_icons_color());
                // Animating and then stopping leaves the equalizer bars idle until playback
                // starts.
                mEqualizer.animateBars();
                mEqualizer.stopBars();

                mVolumeObserver = new VolumeChangeObserver(mActivity);
                // Observes all system settings, descendants included, so any change to the music
                // volume reaches VolumeChangeObserver.onChange and moves the slider. It stays
                // registered until onDestroy.
                mActivity.getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mVolumeObserver);

                mVolumeControl = (SeekBar) mView.findViewById(R.id.seekBar);


                mVolumeControl.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mVolumeControl.getThumb().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
                }

                // The slider works in raw volume steps. For example, with a stream maximum of 15
                // and a current volume of 7, the max becomes 15 and the thumb sits at 7.
                audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                mVolumeControl.setMax(maxVolume);
                mVolumeControl.setProgress(curVolume);

                        /* Listen if volume has changed */
                mVolumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // Fires for user drags and for setProgress calls alike, because fromUser is
                    // ignored. A slider move made by the observer therefore writes the same value
                    // back to the stream.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Flag 0 changes the volume without showing the system volume panel or
                        // playing a sound.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    }
                });

                // nottification builder
                mBuilder = new NotificationCompat.Builder(mActivity);
                // Reuses the hosting activity's own intent, so tapping the notification reopens
                // that activity. CLEAR_TOP drops activities stacked above it.
                Intent intent = mActivity.getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(mSettings != null)
                    intent.setAction(ACTION_OPEN_WS_SINGLE_PLAYER_NEW_WINDOW);
                else
                    intent.setAction(ACTION_OPEN_WS_SINGLE_PLAYER);
                // The content is carried as JSON under the "content" extra, taken from
                // mCurrentContent at the time the view is created.
                intent.putExtra("content", new Gson().toJson(mCurrentContent));
                // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent
                // keeps its identity but gets these new extras.
                PendingIntent pendInt = PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendInt)
                        .setSmallIcon(R.drawable.ic_icon_radio)
                        .setOngoing(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs even when view setup was skipped or failed, so content loading does not depend on
        // the try block above.
        receiveContent();

        return mView;
    }

    /**
     * Factory that sets the content id, SDK and foreground flag. Only the id and flag are saved in
     * the instance-state bundle.
     */
    public static WSSingleRadioPlayerFragment newInstance(WorldShakingSDK sdk, String content_id, boolean start_foreground) {

        WSSingleRadioPlayerFragment fragment = new WSSingleRadioPlayerFragment();
        fragment.setContentID(content_id);
        fragment.setSDK(sdk);
        fragment.setStartForeground(start_foreground);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system: the inputs of newInstance come back from onSaveInstanceState.
        if (savedInstanceState != null) {
            mCurrentContentID = savedInstanceState.getString("content_id");
            mStartForeground = savedInstanceState.getBoolean("start_foreground");
            // The SDK is not part of the bundle, so after re-creation it comes from restoredSDK
            // instead.
            mSDK = restoredSDK();
        }
    }

    /**
     * Stores the two values that onCreate reads back after the system re-creates the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content_id", mCurrentContentID);
        outState.putBoolean("start_foreground", mStartForeground);
    }

    /**
     * Ensures mCurrentContent is set, then builds the UI. It is called from onCreateView and again
     * from onServiceConnected when content is still missing, so two requests may be in flight.
     */
    private void receiveContent() {
        try {
            if (mCurrentContent == null) {
                ArrayMap<String, String> options = new ArrayMap<>();
                options.put("id", mCurrentContentID);
                // Without an SDK nothing can be fetched, so only a failure toast is shown.
                if (mSDK != null) {
                    mSDK.getContent(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
                        @Override
                        public void onSuccess(Content response) {
                            // The result is stored before createUI, because createUI, loadImages
                            // and play all read mCurrentContent.
                            mCurrentContent = response;
                            createUI();
                        }

                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                        }
                    }, "wssingleradioplayer");
                } else
                    GNTToast.showToast(mActivity, mActivity.getString(R.string.failure));
            } else {
                createUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in the title and stream info colours and sets the button state if the service is
     * already playing, then loads the images. It schedules an app-index update 2.5 seconds later.
     * It does nothing once the fragment is detached.
     */
    public void createUI() {

        if (isAdded() && mActivity != null) {

            mStreamTitle.setText(mCurrentContent.getTitle());
            mStreamTitle.setTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_icons_color());

            mStreamInfo.setEnabled(true);
            mStreamInfo.setTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_icons_color());

            // The button state is only updated while the service is bound and playing. In all
            // other cases it keeps its layout default until a media callback arrives.
            if (mRadioService != null && mRadioService.isPlaying()) {
                if (mRadioService.isPlaying()) {
                    mPlayPauseButton.setImageResource(R.drawable.ic_icon_pause);
                    mLoadingWheel.setVisibility(View.GONE);
                    mEqualizer.animateBars();
                } else {
                    mPlayPauseButton.setImageResource(R.drawable.ic_icon_play);
                    mLoadingWheel.setVisibility(View.GONE);
                    mEqualizer.stopBars();
                }
            }

            loadImages();

            // Runs 2500 ms later on the thread that created the Handler, using the content fetched
            // above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WSUtils.addToAppIndex(mActivity, mCurrentContent);
                }
            }, 2500);

        }

    }

    /**
     * The foreground image must finish loading before play can run, because play reads its
     * drawable for the notification icon.
     */
    public void loadImages() {

        Picasso.with(mActivity).load(mCurrentContent.getImage()).into(mStreamImage, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });

        // Picasso cancels an earlier request for the same target, so this unblurred load into the
        // background is superseded by the blurred request below.
        Picasso.with(mActivity).load(mCurrentContent.getImage()).into(mBackgroundImage);

        float blur_scaling = 0.1f;

        // The background gets a blurred copy of the same image, with 10 and blur_scaling passed to
        // BlurTransformation.
        Picasso.with(mActivity).load(mCurrentContent.getImage()).transform(new BlurTransformation(mActivity, 10, blur_scaling)).into(mBackgroundImage, new Callback() {

            @Override
            public void onSuccess() {
                // The root view becomes visible on either outcome, so a failed image does not keep
                // the player hidden.
                mView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                mView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

        if (isAdded() && mActivity != null) {
            try {
                // Unbinding is skipped unless a connection was made. Any exception from unbinding
                // is swallowed.
                if (isMusicServiceBound)
                    mActivity.unbindService(musicConnection);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds to the audio service each time the fragment resumes while not bound. The callback in
     * musicConnection then continues the flow.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if(!isMusicServiceBound){
                mIntent = new Intent(mActivity, GNTAudioService.class);
                mActivity.bindService(mIntent, musicConnection, Context.BIND_AUTO_CREATE);
                // Starting as well as binding keeps the service running after onPause unbinds, so
                // playback can continue in the background.
                mActivity.startService(mIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * When Google app indexing is enabled and the content has a non-empty deeplink path, a
     * Firebase user action is started for it. A null content or any other exception is silently
     * ignored.
     */
    @Override
    public void onStop() {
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

    /**
     * Removes the volume observer and the media-change listener registered earlier, so neither
     * calls into this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mActivity != null && mVolumeObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mVolumeObserver);
        }
        if (mRadioService != null)
            mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
    }

    /**
     * Stops playback only if the service is bound.
     */
    private void stop() {
        if (mRadioService != null)
            mRadioService.stop();
    }

    /**
     * Pauses if the service reports playing; otherwise it goes through play and its network and
     * image checks. It does nothing before the service connects.
     */
    private void playPause() {
        if (mRadioService != null) {
            if (mRadioService.isPlaying())
                mRadioService.pause();
            else
                play();
        }
    }

    /**
     * Plays only when attached, online, bound, and after the stream image has a drawable. Each
     * failing check shows a toast asking the user to reopen or to connect instead.
     */
    private void play() {
        Drawable drawable = mStreamImage.getDrawable();

        if (isAdded() && mActivity != null) {

            if (GNTBaseUtils.isNetworkAvailable(mActivity)) {
                if (mRadioService != null) {
                    if (drawable != null) {
                        // The drawable is cast to BitmapDrawable. When it has no bitmap, the radio
                        // icon resource becomes the notification's large icon.
                        if (((BitmapDrawable) mStreamImage.getDrawable()).getBitmap() != null) {
                            mBuilder.setLargeIcon(((BitmapDrawable) mStreamImage.getDrawable()).getBitmap());
                        } else
                            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_radio));
                        mBuilder.setOngoing(true);
                        mBuilder.setContentTitle(mCurrentContent.getTitle());
                        mBuilder.setContentText(getString(R.string.playing));
                        mBuilder.setColor(GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color());

                        // The service identifies what it plays through this Stream, built from the
                        // content's image, title, URL and subtitle.
                        Stream stream = new Stream();
                        stream.setImage(mCurrentContent.getImage());
                        stream.setName(mCurrentContent.getTitle());
                        stream.setUrl(mCurrentContent.getContent());
                        stream.setSubname(mCurrentContent.getSubtitle());


                        // If the service is already playing an equal stream, only the UI is synced
                        // and playback is not restarted.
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

                            // The wheel shows until onStart or onError from the media-change
                            // listener hides it.
                            mLoadingWheel.setVisibility(View.VISIBLE);

                            if (mStartForeground) {
                                mRadioService.play(stream, mBuilder);
                            } else
                                mRadioService.play(stream);

                        }
                    } else
                        GNTToast.showToast(mActivity, mActivity.getString(R.string.reopen));
                } else
                    GNTToast.showToast(mActivity, mActivity.getString(R.string.reopen));

            } else {
                GNTToast.showToast(mActivity, mActivity.getString(R.string.no_connected));
                mLoadingWheel.setVisibility(View.GONE);
            }
        }
    }

    //Connect to the service
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder is cast to GNTAudioService.MusicBinder to reach the service instance.
            GNTAudioService.MusicBinder binder = (GNTAudioService.MusicBinder) service;
            //get service

            mRadioService = binder.getService();
            // Both listeners are added on every connection. onDestroy removes the media-change
            // one.
            mRadioService.addMediaChangeListener(mOnMediaChangeListener);
            mRadioService.addMediaButtonListener(mOnMediaButtonListener);
            isMusicServiceBound = true;

            // Without content, it fetches and builds the UI. With content, it toggles playback at
            // once, so reconnecting can start or pause the stream.
            if (mCurrentContent == null) {
                receiveContent();
            } else
                playPause();
        }

        // Called only when the service connection is lost unexpectedly. It clears the flag so the
        // next onResume binds again.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isMusicServiceBound = false;
        }
    };

    //Media Button
    private GNTAudioService.OnMediaButtonListener mOnMediaButtonListener = new GNTAudioService.OnMediaButtonListener() {

        // Toggle and play both go through playPause, which pauses the stream if it is already
        // playing.
        @Override
        public void onTogglePlayback() {
            playPause();
        }

        @Override
        public void onStop() {
            stop();
        }

        // Previous and next have no effect for a single stream.
        @Override
        public void onPrev() {

        }

        @Override
        public void onPlay() {
            playPause();
        }

        // A pause button press maps to stop rather than pause.
        @Override
        public void onPause() {
            stop();
        }

        @Override
        public void onNext() {

        }
    };

    /**
     * Any non-null value changes the notification intent's action in onCreateView, so it must be
     * set before the view is created.
     */
    public void setSettings(WSSettings.WSMenuSettings mSettings) {
        this.mSettings = mSettings;
    }

    @Override
    public void setSDK(WorldShakingSDK mSDK) {
        this.mSDK = mSDK;
    }

    public void setContentID(String mCurrentContentID) {
        this.mCurrentContentID = mCurrentContentID;
    }

    public void setStartForeground(boolean mStartForeground) {
        this.mStartForeground = mStartForeground;
    }

    /**
     * Re-reads the music stream volume on any observed settings change and moves the slider to
     * match.
     */
    public class VolumeChangeObserver extends ContentObserver {

        private AudioManager audioManager;

        public VolumeChangeObserver(Context context) {

            // A Handler made on the creating thread, here the UI thread from onCreateView,
            // delivers onChange there, so the slider can be touched directly.
            super(new Handler());

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }


        /**
         * Returns false, so changes reported by this observer's own notifications are not
         * delivered to it.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        /**
         * Moving the slider here also triggers onProgressChanged, which sets the same volume
         * again.
         */
        @Override
        public void onChange(boolean selfChange) {

            //get current media volume
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            //set current volume to our volume slider

            mVolumeControl.setProgress(currentVolume);

        }
    }

    /**
     * The play button goes through the same playPause toggle as the media buttons.
     */
    private View.OnClickListener mOnPlayPauseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playPause();
        }
    };

    //Media state changes
    private GNTAudioHelper.OnMediaChangeListener mOnMediaChangeListener = new GNTAudioHelper.OnMediaChangeListener() {
        // Playback started: the button switches to pause, the wheel hides and the bars animate,
        // and the notification text becomes "playing". Notification errors are printed and
        // ignored.
        @Override
        public void onStart() {
            if (isAdded()) {
                mPlayPauseButton.setImageResource(R.drawable.ic_icon_pause);
                mLoadingWheel.setVisibility(View.GONE);
                mEqualizer.animateBars();

                try {
                    //Notification
                    mBuilder.setContentText(getString(R.string.playing));
                    mRadioService.updateNotification(mBuilder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // These view updates run without an isAdded check.
        @Override
        public void onStop() {
            mPlayPauseButton.setImageResource(R.drawable.ic_icon_play);
            mLoadingWheel.setVisibility(View.GONE);
            mEqualizer.stopBars();
        }

        // The wheel is hidden on the calling thread. The other view updates and the toast are
        // posted to the UI thread, and only while attached.
        @Override
        public void onError(final int what, final int extra) {

            mLoadingWheel.setVisibility(View.GONE);

            if (mActivity != null && isAdded())
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            mPlayPauseButton.setImageResource(R.drawable.ic_icon_play);
                            mEqualizer.stopBars();

                            // A known error whose extra is PREPARE or PREPARE_TIMEOUT gets its own
                            // message. Any other code pair falls back to the generic failure text.
                            if (what == GNTAudioHelper.MEDIA_ERROR_KNOWN && extra == GNTAudioHelper.MEDIA_ERROR_PREPARE) {
                                GNTToast.showToast(mActivity, mActivity.getString(R.string.failure_prepare));
                            } else if (what == GNTAudioHelper.MEDIA_ERROR_KNOWN && extra == GNTAudioHelper.MEDIA_ERROR_PREPARE_TIMEOUT) {
                                GNTToast.showToast(mActivity, mActivity.getString(R.string.failure_time_out));
                            } else
                                GNTToast.showToast(mActivity, mActivity.getString(R.string.failure));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        }

        @Override
        public void onInfo(int what, int extra) {
            // Media Informations
        }

        // Updates the stream info line with the title reported by the stream, posted to the UI
        // thread because the callback thread is not assumed.
        @Override
        public void onGotStreamInfo(final GNTAudioStreamInfo info) {
            if (isAdded() && mActivity != null) {
                try {
                    // Capturing info as final lets the posted Runnable read it later.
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

        // On pause, the button switches to play and the notification text is changed to "pause"
        // through the service.
        @Override
        public void onPause() {

            mPlayPauseButton.setImageResource(R.drawable.ic_icon_play);

            //Notification
            mBuilder.setContentText(mActivity.getString(R.string.pause));
            // mBuilder is reused, so the earlier title and large icon stay in the updated
            // notification.
            mRadioService.updateNotification(mBuilder);

            mLoadingWheel.setVisibility(View.GONE);
            mEqualizer.stopBars();
        }
    };
}
