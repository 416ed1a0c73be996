/*
 * Shows a scrollable timeline of mixed post and content entries fetched through the SDK, with
 * pull-to-refresh, an optional header entry and click handling for each entry type. The view is
 * built in onCreateView; onResume then either fetches with getPosts or, when items already exist,
 * only refreshes the UI state through setUpRecyclerView, which is also where every fetch ends.
 * Each TimelineObject carries a type string and a JSON object that Gson deserializes into Post or
 * Content on every click, action or update, so changes must be written back as JSON to reach the
 * adapter.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTToast;
import com.ixlelio.gntutils.GNTUIUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.GNTSimpleDividerItemDecoration;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTShapeDrawable;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WSPostFullscreenActivity;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.PostAdapter;
import com.ixlelio.wsutils.adapter.TimelineAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.helper.ObjectResolver;
import com.ixlelio.wsutils.helper.WSUtils;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.TimelineObject;
import com.ixlelio.wsutils.objects.TimelineObjectsList;
import com.ixlelio.wsutils.session.Session;
import com.pnikosis.materialishprogress.ProgressWheel;

public class WSTimelineFragment extends WSFragment{

    /**
     * Root view returned from onCreateView; it stays null if inflation throws.
     */
    private View mView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private TimelineAdapter mTimelineAdapter;
    private ProgressWheel mLoadingWheel;
    private TextView mEmptyView;
    private TextView mLoadingView;
    private View mNewItemView;
    /**
     * Shape drawable used as the refresh layout background, but only in the BLACK color scheme.
     */
    private GNTShapeDrawable mGradient;
    private Animation mSlideUpNegative;
    private Animation mSlideDown;
    private Animation mSlideUp;
    /**
     * Reference to this fragment, handed to the fullscreen post launcher.
     */
    private WSTimelineFragment mWSTimelineFragment;
    private RelativeLayout mBackground;
    private LinearLayoutManager mLayoutManager;
    /**
     * Passed to the adapter and, when true, pushes the refresh spinner and the empty text down by
     * the settings' top margin.
     */
    private boolean mHasTopMargin = false;
    private String mContainerId;
    /**
     * Sent as the "featured" option of every timeline request; it stays 1 unless newInstance sets
     * another value.
     */
    private int mFeatured = 1;
    /**
     * When true and root content is configured, setUpRecyclerView keeps that content as the first
     * row.
     */
    private boolean mHasHeader;


    /**
     * Event listener for when an item has been clicked
     */
    private GNTBaseRecyclerViewAdapter.OnItemEventListener mOnItemEventListener = new GNTBaseRecyclerViewAdapter.OnItemEventListener() {
        // Looks up the clicked row by adapter position and deserializes its JSON by type: "post"
        // goes to onPostItemClicked, "content" goes to onContentItemClicked, and any other type is
        // ignored.
        @Override
        public void onItemClick(View v, int position) {

            TimelineObject object = mTimelineAdapter.getAll().get(position);

            switch(object.getType()) {
                case "post":
                    Post post = new Gson().fromJson(object.getObject(), Post.class);
                    onPostItemClicked(v, post);
                    break;
                case "content":
                    Content content = new Gson().fromJson(object.getObject(), Content.class);
                    onContentItemClicked(v, content);
                    break;
            }
        }

        // Uses the same type dispatch as onItemClick, but forwards the action code, id and extra
        // string. The extra only reaches the post handler, where it carries the link for
        // ACTION_LINK.
        @Override
        public void onActionEvent(View v, String id, int action, int position, String extra) {

            TimelineObject object = mTimelineAdapter.getAll().get(position);

            switch(object.getType()) {
                case "post":
                    Post post = new Gson().fromJson(object.getObject(), Post.class);
                    onPostActionEvent(v, id, action, position, extra, post);
                    break;
                case "content":
                    Content content = new Gson().fromJson(object.getObject(), Content.class);
                    onContentActionEvent(v, id, action, position, content);
                    break;
            }

        }
    };

    /**
     * Default constructor
     * This fragment has an options menu
     */
    public WSTimelineFragment() {
        // Needed so the framework calls onCreateOptionsMenu, which adjusts the action bar.
        setHasOptionsMenu(true);
    }

    /**
     * Create a new instance of the WSTimelineFragment
     *
     * @param has_top_margin a flag to indicate whether this fragment must add top margin of its layout
     * @return a new instance of this fragment
     */
    public static WSTimelineFragment newInstance(WorldShakingSDK sdk, int featured, boolean has_top_margin, boolean has_header, String container_id) {

        // The values go into plain fields through the setters before the fragment is attached; the
        // SDK is stored through the base class setter and later used as mSDK.
        WSTimelineFragment timelineFragment = new WSTimelineFragment();
        timelineFragment.setHasTopMargin(has_top_margin);
        timelineFragment.setFeatured(featured);
        timelineFragment.setSDK(sdk);
        timelineFragment.setHasHeader(has_header);
        timelineFragment.setContainerId(container_id);
        return timelineFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {
            mView = inflater.inflate(R.layout.fragment_timeline, container, false);
            mWSTimelineFragment = this;
            mBackground = (RelativeLayout) mView.findViewById(R.id.timeline_background);
            mNewItemView = mView.findViewById(R.id.new_items);
            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
            mLoadingView = (TextView) mView.findViewById(R.id.loading_view);
            mSlideUpNegative = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up_negative);
            mSlideDown = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);
            mSlideUp = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up);

            // Both gradient stops use the accent color, so the result is a solid accent fill with
            // 10 dp rounded corners. The loading label and the new-items banner share this fill.
            int accent_color = GNTDefaultSettings.getInstance().getStyle().getColors().getAccent_color();

            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{accent_color, accent_color});
            gd.setCornerRadius(GNTBaseUtils.convertDpToPixel(10));

            // On API levels up to Jelly Bean the deprecated setBackgroundDrawable is used instead
            // of setBackground.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                mLoadingView.setBackgroundDrawable(gd);
                mNewItemView.setBackgroundDrawable(gd);
            }
            else {
                mLoadingView.setBackground(gd);
                mNewItemView.setBackground(gd);
            }

            mLayoutManager = new LinearLayoutManager(mActivity);
            mTimelineAdapter = new TimelineAdapter(mActivity, mHasTopMargin);
            mTimelineAdapter.setOnItemClickListener(mOnItemEventListener);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mTimelineAdapter);

            // Keeps up to 20 off-screen rows bound and turns on a high quality drawing cache for
            // the list, which cuts rebinding while scrolling.
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
            mGradient = new GNTShapeDrawable(mActivity);

            int background_color;

            // The BLACK and WHITE schemes get row dividers. BLACK uses a translucent black
            // background plus the shape drawable behind the refresh layout, WHITE uses plain
            // white, and any other scheme falls back to the primary color.
            if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {

                mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecoration());
                background_color = ResourcesCompat.getColor(getResources(), R.color.BlackTransparentAA, null);
                mRefreshLayout.setBackground(mGradient);
            }
            else if(GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.WHITE)){

                mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecoration());
                background_color = Color.WHITE;
            }
            else
                background_color = GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color();

            mBackground.setBackgroundColor(background_color);

            // Offsets the swipe spinner's end position and the empty text's top padding by the
            // same top margin, so both stay below whatever occupies that space.
            if(mHasTopMargin) {

                mRefreshLayout.setProgressViewOffset(true, 0, GNTDefaultSettings.getInstance().getTopMargin(mActivity));
                mEmptyView.setPadding(20, GNTDefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            }

            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // A pull reloads from the server; setUpRecyclerView stops the spinner on both
                    // success and error.
                    getPosts();
                }
            });

            // This check is separate from the chain above: in the LIGHT scheme the list itself
            // takes the divider color as its background.
            if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT)) {

                mRecyclerView.setBackgroundColor(GNTDefaultSettings.getInstance().getStyle().getColors().getDivider_color());
            }

            mNewItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Jumps to the newest entries, then slides the banner out and hides it.
                    mRecyclerView.scrollToPosition(0);
                    mNewItemView.startAnimation(mSlideUpNegative);
                    mNewItemView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Any failure while building the view is only logged, so this method can return a
            // partly wired view or null.
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {

        super.onResume();

        try {

            // An empty adapter, on first show or after an earlier fetch left no items, triggers a
            // fetch. Otherwise the items are kept and only the visibility, the header and the
            // scroll listener are refreshed.
            if (mTimelineAdapter != null && mTimelineAdapter.getItemCount() <= 0)
                getPosts();
            else
                setUpRecyclerView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Calls the activity's action bar handler with fixed arguments; the scroll listener drives
        // the same method with live scroll values.
        mActivity.showHideActionBar(-3, -11);
    }

    /**
     * Fetch the timeline from the server
     */
    private void getPosts() {

        // The request is asynchronous. Both callbacks end in setUpRecyclerView, which hides the
        // loading wheel, stops the refresh spinner and rebuilds the scroll listener.
        try {

            ArrayMap<String, String> options = new ArrayMap<>();
            // ArrayMap values are strings, so the featured flag is sent as its decimal text; for
            // example, 1 becomes "1".
            options.put("featured", String.valueOf(mFeatured));

            mSDK.getTimeline(options, new GNTRequestUtils.GNTRequestCallback<TimelineObjectsList>() {
                @Override
                public void onSuccess(TimelineObjectsList object) {

                    try {

                        // Makes the list visible before the items land; setUpRecyclerView hides it
                        // again if the response was empty.
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);

                        // The new items replace the old ones rather than merging with them, so any
                        // header row is dropped here and then re-added by setUpRecyclerView.
                        mTimelineAdapter.clear();
                        // Any exception here is caught after the clear, which leaves the list empty.
                        mTimelineAdapter.addAll(object.getObjects());
                        mTimelineAdapter.notifyDataSetChanged();

                        setUpRecyclerView();

                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                // On failure the current items stay as they are; only the UI state and the spinner
                // are reset.
                @Override
                public void onError(Throwable error) {

                    setUpRecyclerView();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request code 0 refetches the whole timeline; other codes are left to the
        // base class.
        if(requestCode == 0)
            getPosts();

    }

    /**
     * Reset the scroll listeners and add the parallax scrolling effect
     */
    private void setUpOnScrollListener() {

       // setUpRecyclerView runs after every resume and every fetch, so clearing first keeps one
       // more parallax listener from being stacked each time.
       mRecyclerView.clearOnScrollListeners();

        addParallaxScrolling();
    }

    /**
     * Initialize the scroll listener responsible of the parallax scrolling effect
     */
    public void addParallaxScrolling() {

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                try {

                    // The top of the first attached child, together with the scroll delta, drives
                    // the activity's action bar show and hide logic. Nothing is sent when the list
                    // has no children.
                    View view = recyclerView.getChildAt(0);

                    if (view != null)
                        mActivity.showHideActionBar(dy, view.getTop());

                    // Walks positions starting at the first visible one, for as many steps as the
                    // distance to the last visible position. It applies the parallax offset dy to
                    // the image of each row tagged with a StripesViewHolder.
                    int first_visible = layoutManager.findFirstVisibleItemPosition();
                    int total_views = Math.abs(first_visible - layoutManager.findLastVisibleItemPosition());

                    for(int i = first_visible; i < (first_visible + total_views); i++) {

                        if (recyclerView.getLayoutManager().findViewByPosition(i).getTag() instanceof PostAdapter.StripesViewHolder) {

                            ImageView imageView = ((PostAdapter.StripesViewHolder) recyclerView.getLayoutManager().findViewByPosition(i).getTag()).mImage;

                            GNTUIUtils.setParallaxEffect(imageView, dy);
                        }
                    }

                } catch (Exception e) {
                    // A failure on any row, such as a position without a view, ends the whole pass
                    // and is only logged.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Update UI
     */
    private void setUpRecyclerView() {

        // The header is only considered when the settings provide root content and this instance
        // was created with a header.
        if(WSSettings.defaultSettings.getRootcontent() != null && mHasHeader) {

            Content content = null;

            // Peeks at the first row, and only a "content" row is deserialized. A post at the top
            // therefore leaves content null, and the header is inserted.
            if(!mTimelineAdapter.getAll().isEmpty() && mTimelineAdapter.get(0).getType().equals("content"))
                content = new Gson().fromJson(mTimelineAdapter.get(0).getObject(), Content.class);

            // Inserting only when the first row is not already a "header" content keeps repeated
            // calls from stacking copies. For example, after a fetch of 5 posts the root content
            // is inserted at 0, giving 6 rows; if that row's type is "header", a later resume adds
            // nothing.
            if (content == null || !content.getType().equals("header")) {

                TimelineObject tmp = new TimelineObject();
                tmp.setType("content");
                // The root content is converted to a JsonObject so it sits in the adapter in the
                // same form as the server entries.
                tmp.setObject(new Gson().toJsonTree(WSSettings.defaultSettings.getRootcontent()).getAsJsonObject());

                mTimelineAdapter.add(0, tmp);
                mTimelineAdapter.notifyDataSetChanged();
            }
        }

        // The header counts as an item, so once a header row is inserted the empty view stays
        // hidden, even when the server returned nothing.
        if (mTimelineAdapter.getItemCount() > 0) {

            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
        }
        else {

            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }

        // Ends a pull-to-refresh animation whether this call came from a successful fetch, a
        // failed one or onResume.
        mRefreshLayout.setRefreshing(false);

        setUpOnScrollListener();
    }

    /**
     * Like post
     *
     * @param position position of the post
     */
    private void likePost(final int position) {

        // Reads a fresh copy of the post from the adapter. The liked flag decides the call: 0
        // means like, and any other value means dislike.
        TimelineObject object = mTimelineAdapter.get(position);
        final Post post = new Gson().fromJson(object.getObject(), Post.class);

        if (Session.getInstance() != null && Session.getInstance().isSessionActive()) {

            // On success, the server's interaction count becomes the new like total for the row at
            // the position captured when the tap happened.
            if (post.getLiked() == 0)
                post.like(mSDK, new WorldShakingSDK.InteractionCallback() {
                    @Override
                    public void onSuccess(Interaction interaction) {
                        updateTimelineItem(true, position, interaction.getCount());
                    }

                    @Override
                    public void onError(Throwable error) {
                        GNTToast.showToast(mActivity, mActivity.getString(R.string.like_failed));
                    }
                });
            else
                post.dislike(mSDK, new WorldShakingSDK.InteractionCallback() {
                    @Override
                    public void onSuccess(Interaction interaction) {
                        updateTimelineItem(false, position, interaction.getCount());
                    }

                    @Override
                    public void onError(Throwable error) {
                        GNTToast.showToast(mActivity, mActivity.getString(R.string.dislike_failed));
                    }
                });
        } else
            // ask the activity to open the login dialog
            mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "", null);
    }

    /**
     * Update an item of the timeline after a change like
     *
     * @param liked whether to like/dislike
     * @param position position of the post in the timeline
     * @param num_likes number of likes the post has
     */
    private void updateTimelineItem(boolean liked, int position, int num_likes) {

        // The deserialized Post is a separate object, so after its count and liked flag are
        // updated it is serialized back into the adapter entry. For example, a like that returns
        // count 12 stores num_likes 12 and liked 1.
        TimelineObject object = mTimelineAdapter.get(position);
        Post post = new Gson().fromJson(object.getObject(), Post.class);
        post.setNum_likes(num_likes);
        post.setLiked((liked) ? 1 : 0);

        mTimelineAdapter.get(position).setObject(new Gson().toJsonTree(post).getAsJsonObject());
        // Refreshes every row, not only the changed one.
        mTimelineAdapter.notifyDataSetChanged();
    }

    /**
     * Method that handles the post item click event action
     *
     * @param v view clicked
     * @param post post clicked
     */
    private void onPostItemClicked(View v, Post post) {

        // VID, PIC and TXT posts open full screen. URL posts open their content URL in an HTML
        // view through a temporary Content of type "url". Other types do nothing.
        if(post.getType().equals("VID") || post.getType().equals("PIC") || post.getType().equals("TXT"))
            openFullScreenPost(v, post);
        else if(post.getType().equals("URL")) {

            Content content = new Content();
            content.setType("url");
            content.setContent(post.getContent_url());

            WSFragmentActivity.launchHTMLContent(mActivity, content);
        }
    }

    /**
     * Open full-screen post
     *
     * @param v view clicked
     * @param post post to be opened in full screen mode
     */
    private void openFullScreenPost(View v, Post post) {

        ImageView image = null;

        try {

            // Takes the row's image view and copies its current bitmap into the shared
            // WSGlobals.bitmap before launching. If the view has no such image, or its drawable is
            // not a BitmapDrawable, the error is logged, WSGlobals.bitmap keeps its previous value
            // and the launch still happens.
            image = (ImageView) v.findViewById(R.id.image);

            WSGlobals.bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();

        } catch(Exception e1) {

            e1.printStackTrace();
        }

        WSPostFullscreenActivity.launch(mWSTimelineFragment, mActivity, image, post);
    }

    /**
     * Actions that need no login come first: a failed image load is reported to the SDK, a full
     * screen request opens the post, and a link opens with the extra as its URL. Like and abuse
     * report need an active session.
     */
    private void onPostActionEvent(View v, String id, int action, int position, String extra, Post post){

        try {

            // 7: image loading error, 5: image clicked, 4: url clicked
            if(action == WSGlobals.ACTION_LOADING_FAILED)
                mSDK.flagImageLoadingError(String.valueOf(id), null);

            else if (action == WSGlobals.ACTION_VIEW_FULLSCREEN)
                openFullScreenPost(v, post);

            else if(action == WSGlobals.ACTION_LINK) {

                Content tmp = new Content();
                tmp.setType("url");
                tmp.setContent(extra);
                WSFragmentActivity.launchHTMLContent(mActivity, tmp);
            }

            else if (Session.getInstance() != null) {
                if (Session.getInstance().isSessionActive()) {

                    // 0: like, 6: flag
                    switch (action) {
                        case WSGlobals.ACTION_LIKE:
                            likePost(position);
                            break;

                        case WSGlobals.ACTION_REPORT_ABUSE:
                            post.flag(mSDK, new WorldShakingSDK.InteractionCallback() {
                                @Override
                                public void onSuccess(Interaction interaction) {

                                    GNTToast.showToast(mActivity, getString(R.string.report_abuse_successful));
                                }

                                @Override
                                public void onError(Throwable error) {

                                    GNTToast.showToast(mActivity, getString(R.string.report_abuse_unsuccessful));
                                }
                            });
                            break;
                    }
                } else {
                    // If the session is inactive but a token is stored, only a token refresh is
                    // requested and the tapped action is not performed now. Without a token, or
                    // without any session, the activity is told the user is not logged in.
                    if (Session.getInstance().getToken() != null)
                        Session.getInstance().refreshTokenRequest();
                    else
                        mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "", null);
                }
            } else
                mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "", null);
        }
        catch(Throwable e){
            // Catches Throwable, so any error in these handlers is only logged.
            e.printStackTrace();
        }
    }

    private void onContentItemClicked(View v, Content content) {
        // Content rows are opened by ObjectResolver with the deserialized Content.
        ObjectResolver.openContent(mActivity, content);
    }

    /**
     * Method that handles the action events for a <code>Content</code> item in the timeline
     *
     * @param v view on which the event has occurred
     * @param id content's id
     * @param action type of action that occurred
     * @param position position in the timeline
     * @param content <code>Content</code> object affected
     */
    private void onContentActionEvent(View v, String id, int action, int position, Content content) {

        // 9: follow content, 8: like content
        if(action == WSGlobals.ACTION_FOLLOW)
            WSUtils.followContent(mActivity, content, mSDK, mTimelineAdapter, position);

        else if(action == WSGlobals.ACTION_LIKE_CONTENT)
            WSUtils.likeContent(mActivity, content, mSDK, mTimelineAdapter, position);
    }

    /**
     * Takes effect only if set before onCreateView, which reads it when building the adapter and
     * the margins.
     */
    public void setHasTopMargin(boolean has_top_margin) {

        mHasTopMargin = has_top_margin;
    }

    /**
     * Read at each getPosts call, so a change applies on the next fetch.
     */
    public void setFeatured(int featured) {

        mFeatured = featured;
    }

    public boolean hasHeader() {

        return mHasHeader;
    }

    /**
     * Read on every setUpRecyclerView call; turning it off later does not remove a header that was
     * already inserted.
     */
    public void setHasHeader(boolean hasHeader) {

        mHasHeader = hasHeader;
    }

    /**
     * Stored and returned as is; nothing else in this class reads it.
     */
    public void setContainerId(String mContainerId) {

        this.mContainerId = mContainerId;
    }

    public String getContainerId() {

        return mContainerId;
    }
}
