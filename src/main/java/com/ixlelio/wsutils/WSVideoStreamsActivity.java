/*
 * Shows one content item's video in a video view under a themed toolbar. The content id arrives as
 * an intent extra from launch. onCreate binds the views and asks the shared SDK for the content.
 * The asynchronous success callback stores it, starts playback through setVideo and puts the title
 * on the toolbar through updateUI. onResume restarts the video when content is already held and
 * otherwise requests it again, while the play, tap-to-pause, completion and play/pause listeners
 * keep the play button and layout visibility in step.
 */
package com.ixlelio.wsutils;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTUIUtils;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.gntutils.widgets.GNTVideoView;
import com.ixlelio.wsutils.objects.Content;

import static com.ixlelio.gntutils.GNTDefaultSettings.GNTAppColorScheme.BLACK;
import static com.ixlelio.gntutils.GNTDefaultSettings.GNTAppColorScheme.DARK;
import static com.ixlelio.gntutils.GNTDefaultSettings.GNTAppColorScheme.LIGHT;

public class WSVideoStreamsActivity extends AppCompatActivity {

    private Content mContent;
    private String mContentID;
    private WorldShakingSDK mSDK;

    private GNTToolbar mToolBar;

    private View mView;
    private View mVideoLayout;
    private View mVideoPlayButton;

    private GNTVideoView mVideoView;
    private MediaController mMediaController;

    /**
     * Starts the screen for a result with request code 0. The id goes under the "content_id" key
     * that onCreate reads back, and a slide-up enter animation replaces the default one.
     */
    public static void launch(AppCompatActivity activity, String content_id) {

        Intent intent = new Intent(activity, WSVideoStreamsActivity.class);
        intent.putExtra("content_id", content_id);

        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videostreams);

        mView = findViewById(R.id.activity_videostreams);

        // Any exception while binding views, fetching or styling is printed, and the screen stays
        // open with whatever was set up before it.
        try {

            //SDK INSTANCE
            mSDK = WorldShakingSDK.getInstance();

            //UI
            mVideoLayout = mView.findViewById(R.id.video_layout);
            mVideoPlayButton = mView.findViewById(R.id.video_play_button);
            mVideoView = (GNTVideoView) mView.findViewById(R.id.videostreams_video_view);
            mToolBar = (GNTToolbar) mView.findViewById(R.id.toolbar);
            mMediaController = new MediaController(this);

            // The id must be stored before getContent runs, because getContent copies it into the
            // request options.
            setContentID(getIntent().getStringExtra("content_id"));

            //STATUS BAR
            GNTUIUtils.colorizeStatusBar(this);

            //CONTENT
            getContent();

            //TOOLBAR
            setToolBar();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        try {

            // mContent becomes non-null only after a fetch has succeeded. In that case setVideo
            // sets the URI again and restarts playback on each resume; until then another request
            // is sent.
            if (mContent != null) {
                setVideo();
                updateUI();
            } else {
                getContent();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Needs mContent to be set. The title goes directly on the toolbar in white, not on the action
     * bar, whose title setToolBar empties.
     */
    private void updateUI() {

        try {

            //TITLE
            mToolBar.setTitle(mContent.getTitle());
            mToolBar.setTitleTextColor(Color.WHITE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        try {

            // The orientation is read from the current resources rather than from newConfig.
            // Landscape always gets a transparent toolbar, and every other orientation gets the
            // same color-scheme choice as setToolBar.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    mToolBar.setBackgroundColor(Color.TRANSPARENT);
                    break;

                default:

                    GNTDefaultSettings.GNTAppStyle style = GNTDefaultSettings.getInstance().getStyle();

                    // BLACK maps to transparent, DARK and LIGHT both map to the style's dark
                    // primary color, and any other scheme maps to white.
                    if(style.getAppearance().getColor_scheme().equals(BLACK))
                        mToolBar.setBackgroundColor(Color.TRANSPARENT);
                    else if(style.getAppearance().getColor_scheme().equals(DARK))
                        mToolBar.setBackgroundColor(style.getColors().getDark_primary_color());
                    else if(style.getAppearance().getColor_scheme().equals(LIGHT))
                        mToolBar.setBackgroundColor(style.getColors().getDark_primary_color());
                    else
                        mToolBar.setBackgroundColor(Color.WHITE);

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mSDK, which is set in onCreate. The request is asynchronous, so mContent does not
     * change until onSuccess runs, and only then does the video layout become visible.
     */
    public void getContent() {

        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("id", mContentID);

        mSDK.getContent(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
            @Override
            public void onSuccess(Content response) {
                mContent = response;
                setVideo();
                updateUI();
                mVideoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable error) {
                error.toString();
            }

        }, null);
    }

    /**
     * Needs mContent to have a non-null content string. The listeners attached here replace the
     * ones from any earlier call.
     */
    private void setVideo() {

        mVideoLayout.setVisibility(View.VISIBLE);
        mVideoPlayButton.setVisibility(View.VISIBLE);
        mVideoView.setOnClickListener(mStopClickListener);
        mVideoPlayButton.setOnClickListener(mPlayClickListener);
        mVideoView.setPlayPauseListener(mPlayPauseListener);

        mVideoView.setOnCompletionListener(mOnCompletionListener);

        if (!mContent.getContent().contains("http"))
            mContent.setContent("http:" + mContent.getContent());
        mVideoView.setVideoURI(Uri.parse(mContent.getContent()));
        // The play button is hidden again because playback starts a few lines below.
        mVideoPlayButton.setVisibility(View.GONE);

        try {
            mVideoView.setMediaController(mMediaController);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mVideoView.start();
        mVideoView.requestFocus();
    }

    private void setToolBar() {

        //TOOLBAR
        setSupportActionBar(mToolBar);

        // This is non-null because the toolbar was just installed as the support action bar. Its
        // title is emptied, and updateUI later puts the real title on the toolbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setBackgroundDrawable(null);

        mToolBar.setNavigationIcon(R.drawable.ic_icon_back);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        GNTDefaultSettings.GNTAppStyle style = GNTDefaultSettings.getInstance().getStyle();

        if(style.getAppearance().getColor_scheme().equals(BLACK))
            mToolBar.setBackgroundColor(Color.TRANSPARENT);
        else if(style.getAppearance().getColor_scheme().equals(DARK))
            mToolBar.setBackgroundColor(style.getColors().getDark_primary_color());
        else if(style.getAppearance().getColor_scheme().equals(LIGHT))
            mToolBar.setBackgroundColor(style.getColors().getDark_primary_color());
        else
            mToolBar.setBackgroundColor(Color.WHITE);
    }


    private View.OnClickListener mPlayClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Every tap clears the background, but playback starts only when the video is not
            // already playing.
            mVideoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            if (!mVideoView.isPlaying()) {
                mVideoPlayButton.setVisibility(View.GONE);
                mVideoView.start();
            }
        }
    };

    /**
     * Tapping the video while it plays pauses it and brings the play button back. A tap while it is
     * not playing only clears the background.
     */
    private View.OnClickListener mStopClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            mVideoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                mVideoPlayButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * When the video ends, the whole video layout is hidden. It is shown again only by setVideo or
     * by a successful fetch.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            mVideoLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Follows the video view's own play and pause events, so the play button also tracks changes
     * that these click listeners did not cause.
     */
    private GNTVideoView.PlayPauseListener mPlayPauseListener = new GNTVideoView.PlayPauseListener() {

        @Override
        public void onPlay() {
            mVideoPlayButton.setVisibility(View.GONE);
        }

        @Override
        public void onPause() {
            mVideoPlayButton.setVisibility(View.VISIBLE);
        }
    };


    public void setContent(Content content) {
        this.mContent = content;
    }

    public void setContentID(String content_id) {
        this.mContentID = content_id;
    }
}
