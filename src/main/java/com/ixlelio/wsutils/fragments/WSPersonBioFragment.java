package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.BlurTransformation;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTUIUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.external.CircleImageView;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.PostAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.helper.WSUtils;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.session.Session;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class WSPersonBioFragment extends WSFragment{

    private View mFloatingHeader, mFollowButton;
    private ImageView mBackgroundImage;
    private CircleImageView mProfileImage;
    private View mContentLayout, mView;
    private TextView mContentContent, mTitle;
    private View mHeaderDiagonalDropShadow;
    private PostAdapter mAdapter;

    private GNTScrollView mScrollView;
    private Content mContent;
    private String mContentID;

    private TextView mFollowText;
    private ImageView mFollowIcon;

    protected ProgressWheel mLoadingWheel;

    private WorldShakingSDK mSDK;
    private boolean mHasTopMargin = false;
    private int mImageHeight;
    /**
     * Overwritten in onCreateView with the profile_image_size dimension.
     */
    private int mProfileImageSize = 500;

    /**
     * No Content yet, so receiveContent fetches it by id when the view is created.
     */
    public static WSPersonBioFragment newInstance(WorldShakingSDK sdk, String content_id, boolean has_top_margin) {
        WSPersonBioFragment fragment = new WSPersonBioFragment();
        fragment.setContentID(content_id);
        fragment.setSDK(sdk);
        fragment.setHasTopMargin(has_top_margin);
        return fragment;
    }

    public static WSPersonBioFragment newInstance(WorldShakingSDK sdk, Content content, boolean has_top_margin) {
        WSPersonBioFragment fragment = new WSPersonBioFragment();
        fragment.setContent(content);
        fragment.setHasTopMargin(has_top_margin);
        fragment.setSDK(sdk);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Re-created by the system: the inputs of newInstance come back from onSaveInstanceState,
        // a given Content by its id, which receiveContent fetches again.
        if (savedInstanceState != null) {
            mContentID = savedInstanceState.getString("content_id");
            mHasTopMargin = savedInstanceState.getBoolean("has_top_margin");
            mSDK = restoredSDK();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Falls back to the given Content's id so a restored instance can fetch it again.
        outState.putString("content_id", mContent != null && mContentID == null ? mContent.getId() : mContentID);
        outState.putBoolean("has_top_margin", mHasTopMargin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_bio, container, false);
        // The cast needs the hosting activity to be a WSMainActivity; its action-bar and login
        // callbacks are used below.
        mActivity = (WSMainActivity) getActivity();
        int background_color = ResourcesCompat.getColor(getResources(), R.color.BlackTransparentAA, null);

        try {
            mFloatingHeader = mView.findViewById(R.id.floating_header);
            mBackgroundImage = (ImageView) mView.findViewById(R.id.header_image);

            mProfileImage = (CircleImageView) mView.findViewById(R.id.persion_image);

            mContentLayout = mView.findViewById(R.id.content_layout);
            mContentContent = (TextView) mView.findViewById(R.id.content_content);
            mHeaderDiagonalDropShadow = mView.findViewById(R.id.diagonal_header_drop_shadow);
            mScrollView = (GNTScrollView) mView.findViewById(R.id.scrollview);
            mTitle = (TextView) mView.findViewById(R.id.content_title);

            mFollowButton = mView.findViewById(R.id.follow_button);
            mFollowIcon = (ImageView) mView.findViewById(R.id.follow_icon);
            mFollowText = (TextView) mView.findViewById(R.id.follow_text);

            // Everything starts empty or hidden and is filled in by createUI once the Content
            // exists.
            mBackgroundImage.setVisibility(View.GONE);
            mProfileImage.setVisibility(View.GONE);
            mContentContent.setText("");
            mTitle.setText("");
            mFollowButton.setVisibility(View.GONE);

            // The adapter serves here only as an argument to WSUtils.followContent.
            mAdapter = new PostAdapter(mActivity, "wspersonbio", 2, mHasTopMargin);
            mAdapter.setOnItemClickListener(mOnItemEventListener);

            mScrollView.setOnScrollChangedListener(new GNTScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int deltaX, int deltaY) {
                    // The absolute scroll position is read rather than summing deltas, so the
                    // offset can't drift.
                    int scrollY = mScrollView.getScrollY();
                    // parallax: the header image moves at half the scroll speed
                    mBackgroundImage.setTranslationY(-(scrollY * 0.5f));

                    // The negated position lets the activity hide or show its action bar as the
                    // page scrolls.
                    mActivity.showHideActionBar(deltaY, -scrollY);
                }
            });

            mFloatingHeader.setBackgroundColor(background_color);
            mProfileImageSize = mActivity.getResources().getDimensionPixelSize(R.dimen.profile_image_size);
            mHeaderDiagonalDropShadow.getBackground().setColorFilter(GNTUIUtils.getBackgroundColor(), PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the views are found, so createUI can fill them directly or in the fetch
        // callback.
        receiveContent();
        return mView;
    }

    private void receiveContent() {
        try {
            if (mContent == null) {
                ArrayMap<String, String> options = new ArrayMap<>();
                options.put("id", mContentID);
                mSDK.getContent(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
                    @Override
                    public void onSuccess(Content response) {
                        mContent = response;
                        createUI();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure nothing is filled in, so the page keeps its empty state.
                        error.printStackTrace();
                    }
                }, "wspersonbio");
            } else {
                createUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createUI() {
        // A fetch response can arrive after detachment, when resources and views are no longer
        // usable.
        if (isAdded()) {
            // HTML treats a newline as plain whitespace, so line breaks are turned into break tags
            // before Html.fromHtml.
            String content = mContent.getContent().replace("\n", "<br />");
            mContentContent.setText(Html.fromHtml(content));
            mTitle.setText(Html.fromHtml(mContent.getTitle()));
            mFollowText.setText(String.format(mActivity.getString(R.string.num_follows), mContent.getNum_follows()));
            mFollowIcon.setImageResource(mContent.isFollowing() ? R.drawable.ic_icon_person_following : R.drawable.ic_icon_person_follow);
            // Routes the tap through the same handler as adapter action events; that handler
            // ignores the post id, action and position it receives.
            mFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemEventListener.onActionEvent(view, "", WSGlobals.ACTION_FOLLOW, mContent.getPOS(), "");
                }
            });

            // Both images and the follow button are shown only when the Content has an image URL;
            // otherwise they stay hidden.
            if (mContent.getImage() != null && !mContent.getImage().equals("")) {
                float blur_scaling = 0.1f;
                // Only the header copy is blurred, with radius 20 at 0.1 scale; the profile
                // picture loads the same URL unblurred.
                Picasso.with(mActivity).load(mContent.getImage()).transform(new BlurTransformation(mActivity, 20, blur_scaling)).into(mBackgroundImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The root is made visible whether the header image loads or fails.
                        mView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        mView.setVisibility(View.VISIBLE);
                    }
                });
                Picasso.with(mActivity).load(mContent.getImage()).into(mProfileImage);

                mProfileImage.setBorderColor(GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color());

                mBackgroundImage.setVisibility(View.VISIBLE);
                mProfileImage.setVisibility(View.VISIBLE);
                mFollowButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unlike createUI it touches only the follow state, then notifies the activity with update set
     * to true.
     */
    private void updateUI() {
        if (isAdded()) {
            mFollowText.setText(String.format(mActivity.getString(R.string.num_follows), mContent.getNum_follows()));
            mFollowIcon.setImageResource(mContent.isFollowing() ? R.drawable.ic_icon_person_following : R.drawable.ic_icon_person_follow);

            mPassData.passData("wspersonbio", mContent, true);
        }
    }


    private GNTBaseRecyclerViewAdapter.OnItemEventListener mOnItemEventListener = new GNTBaseRecyclerViewAdapter.OnItemEventListener() {
        @Override
        public void onItemClick(View v, int position) {

        }

        @Override
        public void onActionEvent(View v, String post_id, int action, int position, String content) {
            // Without an active session the follow state is left unchanged and the activity is
            // asked to handle the logged-out case.
            if (Session.getInstance() != null && Session.getInstance().isSessionActive()) {
                // Both branches call followContent identically and then flip the local state, e.g.
                // following with 12 follows becomes not following with 11.
                if (mContent.isFollowing()) {
                    WSUtils.followContent(mActivity, mContent, mSDK, mAdapter, 0);
                    mContent.setFollowing(false);
                    mContent.setNum_follows(mContent.getNum_follows() - 1);
                    mContent.createFollowDialog(mActivity, mActivity.getString(R.string.not_follow_dialog));
                    updateUI();
                } else {
                    WSUtils.followContent(mActivity, mContent, mSDK, mAdapter, 0);
                    mContent.setFollowing(true);
                    mContent.setNum_follows(mContent.getNum_follows() + 1);
                    // The follow message ends with the title currently shown, which is the
                    // HTML-rendered title text.
                    mContent.createFollowDialog(mActivity, mActivity.getString(R.string.follow_dialog) + " " + mTitle.getText());
                    updateUI();
                }
            } else {
                // not logged in: ask the activity to show the login
                mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "", null);
            }
        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mActivity.showHideActionBar(-3, -100); //special styling
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setSDK(WorldShakingSDK mSDK) {
        this.mSDK = mSDK;
    }

    public void setContentID(String mContentID) {
        this.mContentID = mContentID;
    }

    public void setContent(Content mContent) {
        this.mContent = mContent;
    }


    public void setHasTopMargin(boolean mhasTopMargin) {
        this.mHasTopMargin = mhasTopMargin;
    }

    public boolean hasTopMargin() {
        return mHasTopMargin;
    }


    /*
        Communication
     */

    private DataPassListener mPassData;

    /**
     * The activity receives the Content as changed here, together with a source tag and an update
     * flag.
     */
    public interface DataPassListener {
        public void passData(String source, Content content, boolean update);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clear message if the host lacks the interface, instead
            // of a later failure in updateUI.
            mPassData = (DataPassListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DataPassListener");
        }
    }
}
