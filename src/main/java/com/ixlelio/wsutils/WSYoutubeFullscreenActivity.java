/*
 * Plays a YouTube video identified by either a Content or a Post, inside a YouTubeBaseActivity
 * that borrows an AppCompatDelegate for a support toolbar. Each launch overload stores its item in
 * a static field and starts the screen for result RETURN_POST. onCreate reads that field for the
 * toolbar title and initializes the player view with the API key from resources. Once the player
 * is ready, it cues the video without playing it, using the content's "youtube" external id or the
 * post's origin id. Recoverable initialization errors show the library's dialog and retry on
 * return, and other errors show a toast.
 */
package com.ixlelio.wsutils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;

public class WSYoutubeFullscreenActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, AppCompatCallback {

    /**
     * Request code for the recovery dialog; onActivityResult matches it to retry initialization.
     */
    private static final int RECOVERY_REQUEST = 1;

    /**
     * Public request code that the caller receives back in its own onActivityResult.
     */
    public static final int RETURN_POST = 7;

    private View mView;

    private WSYoutubeFullscreenActivity mActivity;
    private YouTubePlayerView mYouTubeView;
    private AppCompatDelegate mDelegate;

    /**
     * Content and post are handed over through static fields, not intent extras. Each launch sets
     * one of them and clears the other.
     */
    private static Content mContent;
    private static Post mPost;

    public static void launch(AppCompatActivity activity, View transitionView, Content content) {

        Intent intent = new Intent(activity, WSYoutubeFullscreenActivity.class);
        mContent = content;
        mPost = null;

        // The shared-element transition is used only from Jelly Bean on and only when there is a
        // view to animate from. The view, the options and the extras all carry the same name,
        // "transition_".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && transitionView != null) {

            String transition = "transition_";

            intent.putExtra("transition", transition);

            ViewCompat.setTransitionName(transitionView, transition);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, transition);
            activity.startActivityForResult(intent, RETURN_POST, options.toBundle());

        } else
            activity.startActivityForResult(intent, RETURN_POST);
    }

    /**
     * Ignores transitionView and always starts without a scene transition.
     */
    public static void launch(AppCompatActivity activity, View transitionView, Post post) {

        Intent intent = new Intent(activity, WSYoutubeFullscreenActivity.class);
        mPost = post;
        mContent = null;

        activity.startActivityForResult(intent, RETURN_POST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.youtube_view);

        mActivity = WSYoutubeFullscreenActivity.this;

        mYouTubeView = new YouTubePlayerView(mActivity);

        // The delegate gets the same create call and layout so it can host a support toolbar,
        // which this activity cannot do by itself because it is not an AppCompatActivity.
        mDelegate = AppCompatDelegate.create(this, this);
        mDelegate.onCreate(savedInstanceState);

        mDelegate.setContentView(R.layout.youtube_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        mDelegate.setSupportActionBar(toolbar);

        // The post title is applied last, so it would win if both fields were set, but each launch
        // leaves only one of them set.
        if(mContent != null)
            mDelegate.setTitle(mContent.getSubtitle());
        if(mPost != null)
            mDelegate.setTitle(mPost.getContent_title());

        toolbar.setTitleTextColor(Color.WHITE);

        toolbar.setNavigationIcon(R.drawable.ic_icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // From Lollipop on, setStatusBarColor takes effect only after system bar backgrounds are
        // enabled and translucency is cleared, which gives a black status bar here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }

        //YOUTUBE PLAYER
        mYouTubeView = (YouTubePlayerView) findViewById(R.id.youtube_player);

        // Initialization is asynchronous and reports back to onInitializationSuccess or
        // onInitializationFailure on this activity.
        if (mYouTubeView != null) {
            mYouTubeView.initialize(mActivity.getResources().getString(R.string.youtube_api_key), this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        if(mContent != null) {

            String youtube_video_id = mContent.containsExternalID("youtube");
            // When wasRestored is true, the player has brought back its earlier state, and cueing
            // again would reset it. A null id leaves the player empty.
            if (!wasRestored && youtube_video_id != null)
                player.cueVideo(youtube_video_id);
        }

        if(mPost != null) {

            String youtube_video_id = mPost.getOriginId();
            if (!wasRestored && youtube_video_id != null)
                player.cueVideo(youtube_video_id);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // For recoverable errors, the library's dialog is opened under RECOVERY_REQUEST so that
        // onActivityResult can retry.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            String error = getString(R.string.error_youtube_player) + errorReason.toString();
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(mActivity.getResources().getString(R.string.youtube_api_key), this);
        }
    }

    /**
     * Returns the player view found in onCreate, which is the provider to initialize again.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return mYouTubeView;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // From Lollipop on, finishAfterTransition lets a scene transition run in reverse before
        // the activity closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * No action mode handling is done. Returning null from onWindowStartingSupportActionMode lets
     * the delegate create its own action mode.
     */
    @Override
    public void onSupportActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {

    }

    @Nullable
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }
}
