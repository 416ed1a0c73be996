/*
 * Shows one post full screen. A caller starts it for a result and passes the post as JSON.
 * onCreate decodes the post, styles the layout from the shared app color scheme and loads images
 * with Picasso. onResume then sets up the views by post type: zoomable images for PIC, an inline
 * player or a hand-off to the YouTube screen for VID, and plain text for TXT. Like and share act
 * on the decoded post, and updateUI redraws the counts after each change. Without an active
 * session, the post goes back to the caller with a NOT_LOGGED_IN result.
 */
package com.ixlelio.wsutils;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.regex.GNTRegex;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.gntutils.widgets.GNTShapeDrawable;
import com.ixlelio.gntutils.widgets.GNTTextView;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.gntutils.widgets.GNTVideoView;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.session.Session;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class WSPostFullscreenActivity extends AppCompatActivity {

    public static final String POST_FULLSCREEN = "postfullscreen";
    /**
     * Request code used by every launch overload, so the caller's onActivityResult can tell
     * results from this screen apart from others.
     */
    public static final int RETURN_POST = 7;
    /**
     * Stays null if getInstance throws in onCreate, and is passed as is to like and dislike.
     */
    private WorldShakingSDK mSDK;

    private GNTShapeDrawable mGradient;
    private WSPostFullscreenActivity mActivity;

    private View mView;
    private RelativeLayout mOverlay;
    private ImageView mShareIcon;
    private GNTScrollView mScrollView;
    private View mVideoLayout;
    private View mVideoPlayButton;
    private GNTVideoView mVideoView;
    private LinearLayout mActionLayout;
    private ImageView mProfileImage;
    private TextView mProfileTitle;
    private View mDescriptionLayout;
    private TextView mDescription;
    private GNTTextView mPostUrls;
    /**
     * Zoom helpers for the inline image and the full-screen image. onResume creates both together,
     * and onPause and onBackPressed release both together, so they are either both set or both
     * null.
     */
    private PhotoViewAttacher mAttacher;
    private PhotoViewAttacher mAttacher2;

    private GNTToolbar mToolBar;
    private TextView mNumComments;
    private TextView mNumLikes;

    private ImageView mLikeIcon;
    private TextView mLikeText;
    private TextView mShareText;

    /**
     * The post shown on screen, decoded from the "post" extra. Like and dislike change its liked
     * flag and like count in place, and the not-logged-in path sends this changed copy back as
     * JSON.
     */
    private Post mPost;

    private ImageView mImage;
    private ImageView mFullScreenImage;
    private TextView mFullScreenText;
    /**
     * Fade animations used by the two image tap listeners when the scroll view is hidden or shown
     * again.
     */
    private Animation mFadeIn, mFadeOut;

    /**
     * Plain launch with no shared-element transition; the post travels as Gson JSON under "post",
     * which onCreate decodes.
     */
    public static void launch(AppCompatActivity activity, Post post) {
        Intent intent = new Intent(activity, WSPostFullscreenActivity.class);
        intent.putExtra("post", new Gson().toJson(post, Post.class));
        activity.startActivityForResult(intent, RETURN_POST);
    }

    /**
     * Launch with a shared-element transition when the view and API level allow it. The transition
     * name is built from the post id, so id 42 gives "transition_42". The same name goes into the
     * "transition" extra, and onCreate gives it to the content image so the two views are paired.
     * Otherwise it falls back to a plain start for result.
     */
    public static void launch(AppCompatActivity activity, View transitionView, Post post) {
        Intent intent = new Intent(activity, WSPostFullscreenActivity.class);
        intent.putExtra("post", new Gson().toJson(post, Post.class));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && transitionView != null) {
            String transition = "transition_"+post.getId();
            intent.putExtra("transition", transition);
            ViewCompat.setTransitionName(transitionView, transition);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, transition);
            activity.startActivityForResult(intent, RETURN_POST, options.toBundle());
        } else {
            activity.startActivityForResult(intent, RETURN_POST);
        }
    }

    /**
     * Same as the activity overload, but the result goes to the fragment, because it is the
     * fragment that calls startActivityForResult. The activity is still needed to build the intent
     * and the transition options.
     */
    public static void launch(WSFragment fragment, WSMainActivity activity, View transitionView, Post post) {
        Intent intent = new Intent(activity, WSPostFullscreenActivity.class);
        intent.putExtra("post", new Gson().toJson(post, Post.class));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && transitionView != null) {
            String transition = "transition_"+post.getId();
            intent.putExtra("transition", transition);
            ViewCompat.setTransitionName(transitionView, transition);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, transition);
            fragment.startActivityForResult(intent, RETURN_POST, options.toBundle());
        } else {
            fragment.startActivityForResult(intent, RETURN_POST);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fullscreen);
        mActivity = this;
        // In kiosk mode the screen stays on and the keyguard is dismissed while this screen is in
        // front.
        if(WSMainActivity.KIOSK_MODE) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        try {
            mSDK = WorldShakingSDK.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Gradient used as the main background only under the BLACK color scheme below.
        mGradient = new GNTShapeDrawable(mActivity);

        mView = findViewById(R.id.post_layout);
        mOverlay = (RelativeLayout) findViewById(R.id.post_layout_overlay);
        mScrollView = (GNTScrollView) findViewById(R.id.scroll_view);

        mVideoLayout = findViewById(R.id.video_layout);
        mVideoPlayButton = findViewById(R.id.video_play_button);
        mVideoView = (GNTVideoView) findViewById(R.id.post_video_view);

        mProfileImage = (ImageView) findViewById(R.id.post_profile_image);
        mProfileTitle = (GNTTextView) findViewById(R.id.post_profile_title);
        mDescriptionLayout = findViewById(R.id.description_layout);
        mDescription = (TextView) findViewById(R.id.post_description);
        mPostUrls = (GNTTextView) findViewById(R.id.post_urls);
        mActionLayout =(LinearLayout) findViewById(R.id.action_layout);

        mNumLikes = (TextView) findViewById(R.id.num_likes) ;
        mNumComments = (TextView) findViewById(R.id.num_comments);

        mLikeIcon = (ImageView) findViewById(R.id.action_like_icon);
        mShareIcon = (ImageView) findViewById(R.id.action_share_icon);
        mLikeText = (TextView) findViewById(R.id.action_like_text);
        mShareText = (TextView) findViewById(R.id.action_share_text);

        GNTDefaultSettings.GNTAppColorScheme app_color_scheme = GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme();
        // A semi-transparent black from resources, used for the overlay under the BLACK scheme.
        int background_color = ResourcesCompat.getColor(getResources(), R.color.BlackTransparentAA, null);
        // BLACK gets a translucent overlay over a gradient, and WHITE gets plain white
        // backgrounds. Any other scheme uses the style's primary color for the page and its dark
        // primary color for the action bar.
        if(app_color_scheme == GNTDefaultSettings.GNTAppColorScheme.BLACK) {
            mOverlay.setBackgroundColor(background_color);
            if (mGradient != null) {
                // setBackground exists only from Jelly Bean, so older devices use the older
                // setBackgroundDrawable call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mView.setBackgroundDrawable(mGradient);
                } else {
                    mView.setBackground(mGradient);
                }
            }
        } else if(app_color_scheme == GNTDefaultSettings.GNTAppColorScheme.WHITE) {
            mView.setBackgroundColor(Color.WHITE);
            mActionLayout.setBackgroundColor(Color.WHITE);
        } else {
            mView.setBackgroundColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
            mActionLayout.setBackgroundColor(GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color());
        }

        mToolBar = (GNTToolbar) findViewById(R.id.toolbar);
        setToolBar(mToolBar);

        mFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // The post must arrive through one of the launch methods; every later step reads from this
        // decoded copy.
        mPost = new Gson().fromJson(getIntent().getStringExtra("post"), Post.class);

        // The status bar color only takes effect when the window draws the system bar backgrounds
        // and is not translucent, so both flags are set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }

        String transition = getIntent().getStringExtra("transition");
        mImage = (ImageView) findViewById(R.id.post_content_image);
        mFullScreenImage = (ImageView) findViewById(R.id.post_fullscreen_image);

        try {
            // TXT posts have no image content, so only other types load the content URL into both
            // the inline and the full-screen image view.
            if (!mPost.getType().equals("TXT")) {
                if (transition != null) {
                    // With a transition, the static bitmap is shown first as a placeholder and the
                    // matching transition name is set, so the shared-element animation has a
                    // picture before Picasso finishes loading.
                    mImage.setImageBitmap(WSGlobals.bitmap);
                    WSGlobals.bitmap = null;
                    ViewCompat.setTransitionName(mImage, transition);
                    Picasso.with(this).load(mPost.getContent()).into(mImage);
                    Picasso.with(mActivity.getApplicationContext()).load(mPost.getContent()).into(mFullScreenImage);
                } else {
                    Picasso.with(this).load(mPost.getContent()).into(mImage);
                    Picasso.with(mActivity.getApplicationContext()).load(mPost.getContent()).into(mFullScreenImage);
                }
            }

            // The profile image falls back to the post content when the post has content but no
            // origin user image; in every other case the origin user image URL is loaded.
            if (mPost.getContent() != null && mPost.getOrigin_user_image() == null) {
                Picasso.with(this).load(mPost.getContent()).into(mProfileImage);
            } else {
                Picasso.with(this).load(mPost.getOrigin_user_image()).into(mProfileImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the shared static bitmap again on every path, including TXT posts and the
        // exception branch, so this screen never leaves it set.
        WSGlobals.bitmap = null;

        findViewById(R.id.action_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likePost();
            }
        });

        // Share sends the post's share URL as plain text through the system chooser for
        // ACTION_SEND.
        findViewById(R.id.action_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, mPost.getShare_url());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
    }

    /**
     * Toggles the like state through the SDK. The flag is 0 or 1: a post with 0 is liked, and any
     * other value is disliked. On success, the count comes from the server's interaction result
     * and is not counted locally, and updateUI redraws it. On failure, a toast is shown and the
     * post is left unchanged.
     */
    private void likePost() {

        // Only an existing, active session may like or dislike; a missing session counts as logged
        // out.
        if (Session.getInstance() != null && Session.getInstance().isSessionActive()) {
            if(mPost.getLiked() == 0) {
                mPost.like(mSDK, new WorldShakingSDK.InteractionCallback() {

                    @Override
                    public void onSuccess(Interaction interaction) {
                        mPost.setLiked(1);
                        mPost.setNum_likes(interaction.getCount());
                        updateUI();
                    }

                    @Override
                    public void onError(Throwable t) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.like_failed), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                mPost.dislike(mSDK, new WorldShakingSDK.InteractionCallback() {

                    @Override
                    public void onSuccess(Interaction interaction) {
                        mPost.setLiked(0);
                        mPost.setNum_likes(interaction.getCount());
                        updateUI();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, mActivity.getString(R.string.dislike_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            // Not logged in: return the post to the caller so it can ask for a login
            Intent intent = new Intent();
            // The extras let the caller know which post and which kind of screen asked for a
            // login. onBackPressed then closes this screen, so the result is delivered.
            intent.putExtra("post", new Gson().toJson(mPost));
            intent.putExtra("requestCode", WSFragmentActivity.POST_ACTIVITY);
            intent.putExtra("origin_data_type", "post");
            setResult(WSMainActivity.NOT_LOGGED_IN, intent);
            onBackPressed();
        }
    }

    /**
     * Arranges the views by post type each time the screen comes to the front. Any error is caught
     * and printed, so a bad post leaves the screen open and never crashes it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (mPost.getType().equals("PIC")) {
                mVideoLayout.setVisibility(View.GONE);

                // Attachers are made only when both are null. onPause nulls them, so they are
                // normally rebuilt on each resume; otherwise the existing pair is refreshed with
                // update.
                if (mAttacher == null && mAttacher2 == null) {
                    mAttacher = new PhotoViewAttacher(mImage);
                    mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Zoom is limited to the range 1x to 3x, and 2x is the middle step.
                    mAttacher.setMinimumScale(1.0f);
                    mAttacher.setMediumScale(2.0f);
                    mAttacher.setMaximumScale(3.0f);
                    mAttacher.setOnViewTapListener(mTapListener);

                    mAttacher2 = new PhotoViewAttacher(mFullScreenImage);
                    mAttacher2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    mAttacher2.setMinimumScale(1.0f);
                    mAttacher2.setMediumScale(2.0f);
                    mAttacher2.setMaximumScale(3.0f);
                    mAttacher2.setOnViewTapListener(mTabListenerFullScreen);
                } else {
                    mAttacher.update();
                    mAttacher2.update();
                }
            } else if (mPost.getType().equals("VID")) {
                // YouTube videos are not played here: the post is handed to the YouTube screen,
                // and this one finishes so back does not return to it.
                if (mPost.getOrigin_name().equals("YOUTUBE")) {
                    WSYoutubeFullscreenActivity.launch(mActivity, mView, mPost);
                    finish();
                } else {
                    setVideo();
                    mVideoLayout.setVisibility(View.VISIBLE);
                }
            } else if (mPost.getType().equals("TXT")) {
                mVideoLayout.setVisibility(View.GONE);
                mImage.setVisibility(View.GONE);
                findViewById(R.id.description_content_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.divider_layout).setVisibility(View.GONE);
                mDescription.setVisibility(View.VISIBLE);
                mPostUrls.setVisibility(View.VISIBLE);
            } else {
                // Any other type value gets a toast, but updateUI still runs below.
                Toast.makeText(this, getString(R.string.unsupported_post_type), Toast.LENGTH_LONG).show();
            }

            updateUI();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the toolbar's up arrow, goes through onBackPressed so the attachers are released
        // and the reverse transition runs; the event is then still passed to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the title, the description and the counts from mPost. Called on resume and after
     * every like or dislike succeeds.
     */
    private void updateUI() {
        mProfileTitle.setText(Html.fromHtml(mPost.getOrigin_user_full_name()));

        try {
            // Descriptions that contain URLs go through setTextViewHTML, so the links open in the
            // app. Others are only parsed as HTML. An IndexOutOfBoundsException from either path
            // is caught, and the description keeps its old text.
            if (GNTRegex.extractUrls(mPost.getDescription()).size() > 0) {
                setTextViewHTML(mDescription, mPost.getDescription());
            } else {
                mDescription.setText(Html.fromHtml(mPost.getDescription()));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try {
            mNumComments.setText(String.format(getString(R.string.num_comments), mPost.getNum_comments()));

            // A count of exactly 1 uses the singular string. Any other value, 0 or 2 for example,
            // uses the plural format.
            if (mPost.getNum_likes() == 1) {
                mNumLikes.setText(String.format(getString(R.string.one_like), mPost.getNum_likes()));
            } else {
                mNumLikes.setText(String.format(getString(R.string.num_likes), mPost.getNum_likes()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mLikeText.setTextColor(Color.WHITE);
        mNumLikes.setTextColor(Color.WHITE);
        mLikeIcon.clearColorFilter();
    }

    /**
     * Called only when the activity handles configuration changes itself; otherwise Android
     * recreates it and onCreate runs instead. Landscape hides the action bar and makes the toolbar
     * transparent. Portrait restores the bar and uses the same toolbar colors as setToolBar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mActionLayout.setVisibility(View.GONE);
                mToolBar.setBackgroundColor(Color.TRANSPARENT);
            } else {
                GNTDefaultSettings.GNTAppStyle style = GNTDefaultSettings.getInstance().getStyle();
                mActionLayout.setVisibility(View.VISIBLE);
                //Set Background color of Header Tool bar
                if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
                    mToolBar.setBackgroundColor(Color.TRANSPARENT);
                } else if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.DARK)) {
                    mToolBar.setBackgroundColor(style.getColors().getDark_primary_color());
                } else if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT)) {
                    mToolBar.setBackgroundColor(style.getColors().getDark_primary_color());
                } else {
                    mToolBar.setBackgroundColor(Color.WHITE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up and starts inline playback right away. The scroll view is hidden while the video
     * area and its listeners are set up. Taps on the video pause it through mStopClickListener,
     * and the play button resumes it.
     */
    private void setVideo() {
        mScrollView.setVisibility(View.GONE);
        mVideoLayout.setVisibility(View.VISIBLE);
        mVideoPlayButton.setVisibility(View.VISIBLE);

        mVideoView.setOnClickListener(mStopClickListener);
        mVideoPlayButton.setOnClickListener(mPlayClickListener);

        mVideoView.setPlayPauseListener(mPlayPauseListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);

        mVideoView.setMediaController(new MediaController(this));
        if(!mPost.getVideo().contains("http")) {
            mPost.setVideo("http:" + mPost.getVideo());
        }
        mVideoView.setVideoURI(Uri.parse(mPost.getVideo()));
        mVideoPlayButton.setVisibility(View.GONE);
        // The play button shown above is hidden again here, because playback starts at once.
        mVideoView.start();
    }

    /**
     * Releases both zoom helpers when the screen leaves the front; onResume builds them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mAttacher != null && mAttacher2 != null) {
            mAttacher.cleanup();
            mAttacher = null;

            mAttacher2.cleanup();
            mAttacher2 = null;
        }
    }

    /**
     * Releases the zoom helpers before closing. On Lollipop and later, finishAfterTransition plays
     * the shared-element transition in reverse; older devices just finish.
     */
    @Override
    public void onBackPressed() {
        if (mAttacher != null && mAttacher2 != null) {
            mAttacher.cleanup();
            mAttacher = null;

            mAttacher2.cleanup();
            mAttacher2 = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Makes the toolbar the action bar with an empty title and no action bar background, so the
     * toolbar's own color shows. The back arrow routes through onBackPressed.
     */
    private void setToolBar(GNTToolbar tool_bar) {
        setSupportActionBar(tool_bar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setBackgroundDrawable(null);
        tool_bar.setNavigationIcon(R.drawable.ic_icon_back);

        tool_bar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        GNTDefaultSettings.GNTAppStyle style = GNTDefaultSettings.getInstance().getStyle();

        //Set Background color of Header Tool bar
        if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
            tool_bar.setBackgroundColor(Color.TRANSPARENT);
        } else if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.DARK)) {
            tool_bar.setBackgroundColor(style.getColors().getDark_primary_color());
        } else if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT)) {
            tool_bar.setBackgroundColor(style.getColors().getDark_primary_color());
        } else {
            tool_bar.setBackgroundColor(Color.WHITE);
        }
    }
    //region Callbacks
    /**
     * Starts video playback when the play button is tapped
     */
    private View.OnClickListener mPlayClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Clears any background color on the video view so the video frames show through.
            mVideoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            if (!mVideoView.isPlaying())
            {
                mVideoPlayButton.setVisibility(View.GONE);
                mVideoView.start();
            }
        }
    };

    /**
     * Pauses video playback when the video view is tapped
     */
    private View.OnClickListener mStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Clears the background the same way, so the paused frame stays visible.
            mVideoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            if (mVideoView.isPlaying())
            {
                // Playback is paused, not stopped, so the play button shown again resumes it.
                mVideoView.pause();
                mVideoPlayButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * When the video ends, the inline player is hidden and the scroll view and image come back.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            mScrollView.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.VISIBLE);
            mVideoLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Keeps the overlay in step with the player's state: the play button is hidden while playing
     * and shown while paused. The image stays hidden in both states, so it comes back only when
     * the video ends.
     */
    private GNTVideoView.PlayPauseListener mPlayPauseListener = new GNTVideoView.PlayPauseListener()
    {
        @Override
        public void onPlay()
        {
            mVideoPlayButton.setVisibility(View.GONE);
            mScrollView.setVisibility(View.GONE);
            mImage.setVisibility(View.GONE);
        }
        @Override
        public void onPause()
        {
            mVideoPlayButton.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.GONE);
        }
    };

    /**
     * A tap on the inline image switches to full-screen mode: the scroll view fades out, the
     * full-screen image is shown and the action bar is hidden. The visibility check makes repeated
     * taps do nothing.
     */
    private PhotoViewAttacher.OnViewTapListener mTapListener = new PhotoViewAttacher.OnViewTapListener()
    {
        @Override
        public void onViewTap(View view, float x, float y) {
            if (mScrollView.getVisibility() == View.VISIBLE) {
                mScrollView.setAnimation(mFadeOut);
                mScrollView.setVisibility(View.GONE);
                mFullScreenImage.setVisibility(View.VISIBLE);

                mActionLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A tap on the full-screen image reverses the inline listener: the scroll view fades back in,
     * the full-screen image is hidden and the action bar comes back. It acts only while the scroll
     * view is hidden.
     */
    private PhotoViewAttacher.OnViewTapListener mTabListenerFullScreen = new PhotoViewAttacher.OnViewTapListener()
    {
        @Override
        public void onViewTap(View view, float x, float y) {
            if (mScrollView.getVisibility() == View.GONE) {
                mScrollView.setAnimation(mFadeIn);
                mScrollView.setVisibility(View.VISIBLE);
                mFullScreenImage.setVisibility(View.GONE);

                mActionLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    //endregion

    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        // The new span takes the same start, end and flags as the URLSpan, so it covers exactly
        // the same text. Removing the URLSpan afterward leaves one click handler per link. Taps
        // then open the URL in the app's HTML screen, and URLSpan's default view intent is not
        // used.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                WSFragmentActivity.launchHTMLFromUrl(mActivity, span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Wraps plain URLs in anchors, parses the result as HTML and swaps every URLSpan for an in-app
     * ClickableSpan. Returns without touching the view if the wrapped string is null.
     */
    private void setTextViewHTML(TextView text, String html)
    {
        String result = setLinkIdentifier(html);

        if (result == null) {
            return;
        }

        CharSequence sequence = Html.fromHtml(result);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setLinksClickable(true);
        GNTDefaultSettings.GNTAppStyle style = GNTDefaultSettings.getInstance().getStyle();

        // Link color follows the scheme: BLACK uses the primary color, and every other scheme uses
        // the text and icon color.
        if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
            text.setLinkTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
        } else {
            text.setLinkTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_icons_color());
        }
        // LinkMovementMethod is what passes taps on to the ClickableSpans; without it the links
        // would not respond.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String setLinkIdentifier(String result)
    {
        List<String> items = new ArrayList<>(new LinkedHashSet<>(GNTRegex.extractUrls(result)));
        for (int j = 0; j < items.size(); j++) {
            // Each distinct extracted URL is wrapped in an anchor. replace changes every occurrence
            // of the URL.
            result = result.replace(items.get(j), "<a href='" + items.get(j) + "'>" + items.get(j) + "</a>");
            // Newlines become HTML breaks, so line breaks survive Html.fromHtml. This runs inside
            // the loop, so it happens only when at least one URL was found.
            result = result.replace("\n", "<br />");
        }
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // In kiosk mode, losing focus, for example when the notification shade opens, sends the
        // broadcast that closes system dialogs, so the shade is dismissed.
        if (!hasFocus)
        {
            if (WSMainActivity.KIOSK_MODE) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
            }
        }
    }
}
