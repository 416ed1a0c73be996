/*
 * Shows a scrolling list or two-column grid of posts fetched through the WorldShakingSDK, with
 * pull-to-refresh, paging to older posts and polling for newer ones. newInstance stores the
 * settings in fields, and onCreateView builds the views and adapter. onResume either loads the
 * first page with getPosts or restores the list and restarts polling. A successful load fills the
 * adapter and stores two paging paths: mBeforeURL feeds the endless-scroll loader and mSinceURL
 * feeds the 10-second poll in updatePosts. Item taps and action events from the adapter go to
 * fullscreen viewing, embedded HTML content, likes, abuse flags or following the header content,
 * and the session is checked for the interactive actions.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.Toast;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTEndlessScrollListener;
import com.ixlelio.gntutils.GNTUIUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.GNTSimpleDividerItemDecoration;
import com.ixlelio.gntutils.adapter.GNTSimpleDividerItemDecorationLarge;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTShapeDrawable;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WSPostFullscreenActivity;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.PostAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.helper.WSUtils;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.PostsList;
import com.ixlelio.wsutils.session.Session;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * All network callbacks write into the same adapter and paging fields on the main thread, because
 * mHandler and the SDK callbacks are only used from UI code here. Position 0 of the adapter may
 * hold a Content header rather than a Post, and every method that inserts at the top checks for
 * that.
 */
public class WSPostFragment extends WSFragment {

    private RecyclerView mRecyclerView;
    private RelativeLayout mBackground;

    private TextView mEmptyView;
    private TextView mLoadingView;
    private ProgressWheel mLoadingWheel;
    private LinearLayoutManager mLayoutManager;
    /**
     * Selects the layout: "wspostgrid" gives a two-column grid and "wsposttimeline" gives timeline
     * styling. It is dereferenced without a null check in onCreateView.
     */
    private String mPageType;
    /**
     * Both are sent as request options by getPosts. mSearchQuery stays null when the shorter
     * newInstance is used.
     */
    private String mContainerID, mSearchQuery;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Relative paging paths: the part after "com/" in the paging links of a reply. mBeforeURL
     * loads older posts on scroll, and mSinceURL polls for newer ones. Both stay null until the
     * first successful getPosts, which disables paging and polling until then.
     */
    private String mSinceURL, mBeforeURL;
    private PostAdapter mPostAdapter;
    private View mView;

    /**
     * Banner that slides in when polling finds new posts. Tapping it jumps to the top.
     */
    private View mNewItemView;
    private Animation mSlideDownNegative, mSlideUpNegative, mSlideDown, mSlideUp;

    /**
     * Set while an older page is being fetched so that onLoadMore cannot start a second request.
     * It is cleared one second after success, or at once on error.
     */
    private boolean mLoading = false;
    /**
     * Main-thread handler that owns the self-rescheduling poll runnable. onPause and getPosts
     * remove its callbacks.
     */
    private Handler mHandler = new Handler();

    /**
     * mHasHeader makes setUpRecylverView insert the root Content as item 0.
     */
    private boolean mHasTopMargin = false, mHasHeader;
    private String mUrl;
    /**
     * Sent as the "featured" option, converted to its decimal string.
     */
    private int mFeatured = 0;

    /**
     * Used only as the refresh layout background on timeline pages in the BLACK color scheme.
     */
    private GNTShapeDrawable mGradient;

    /**
     * Opting into the options menu makes the framework call onCreateOptionsMenu, which shows the
     * action bar whenever this fragment's menu is built.
     */
    public WSPostFragment(){
        setHasOptionsMenu(true);
    }

    /**
     * Settings live in fields, not in arguments; onSaveInstanceState keeps them across a
     * re-creation. mPageType must be set before onCreateView,
     * which calls equals on it.
     */
    public static WSPostFragment newInstance(WorldShakingSDK sdk, String pageType, String container_id, String search_query, int featured, boolean has_top_margin, boolean has_header){
        WSPostFragment postsFragment = new WSPostFragment();
        postsFragment.setHasTopMargin(has_top_margin);
        postsFragment.setContainerID(container_id);
        postsFragment.setPageType(pageType);
        postsFragment.setSearchQuery(search_query);
        postsFragment.setFeatured(featured);
        postsFragment.setSDK(sdk);
        postsFragment.setHasHeader(has_header);

        return postsFragment;
    }

    /**
     * Same as the fuller factory, except that the search query stays null and mHasHeader stays
     * false, so no header is added and getPosts sends a null "q" option.
     */
    public static WSPostFragment newInstance(WorldShakingSDK sdk, String pageType, String container_id, int featured, boolean has_top_margin){
        WSPostFragment postsFragment = new WSPostFragment();
        postsFragment.setHasTopMargin(has_top_margin);
        postsFragment.setContainerID(container_id);
        postsFragment.setPageType(pageType);
        postsFragment.setFeatured(featured);
        postsFragment.setSDK(sdk);

        return postsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system: the inputs of newInstance come back from onSaveInstanceState.
        if (savedInstanceState != null) {
            mPageType = savedInstanceState.getString("page_type");
            mContainerID = savedInstanceState.getString("container_id");
            mSearchQuery = savedInstanceState.getString("search_query");
            mFeatured = savedInstanceState.getInt("featured");
            mHasTopMargin = savedInstanceState.getBoolean("has_top_margin");
            mHasHeader = savedInstanceState.getBoolean("has_header");
            // The SDK is not stored in the bundle, so it is obtained again through restoredSDK.
            mSDK = restoredSDK();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("page_type", mPageType);
        outState.putString("container_id", mContainerID);
        outState.putString("search_query", mSearchQuery);
        outState.putInt("featured", mFeatured);
        outState.putBoolean("has_top_margin", mHasTopMargin);
        outState.putBoolean("has_header", mHasHeader);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The layout is not attached here, because the fragment manager adds the returned view
            // to the container itself.
            mView = inflater.inflate(R.layout.framgment_post, container, false);

            mGradient = new GNTShapeDrawable(mActivity);

            mNewItemView = mView.findViewById(R.id.new_items);

            mBackground = (RelativeLayout) mView.findViewById(R.id.post_background);

            mLoadingWheel = (ProgressWheel)mView.findViewById(R.id.loading_wheel);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
            mLoadingView = (TextView) mView.findViewById(R.id.loading_view);

            mSlideDownNegative = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down_negative);
            mSlideUpNegative = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up_negative);
            mSlideDown = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);
            mSlideUp = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up);

            // Builds one rounded, solid accent-colored drawable with 10dp corners. The loading
            // pill and the new-items banner share it as their background.
            int accent_color = GNTDefaultSettings.getInstance().getStyle().getColors().getAccent_color();

            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {accent_color,accent_color});
            background.setCornerRadius(GNTBaseUtils.convertDpToPixel(10));

            // setBackground only exists from JELLY_BEAN on, so API levels up to and including
            // JELLY_BEAN take the older setBackgroundDrawable branch.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                mLoadingView.setBackgroundDrawable(background);
                mNewItemView.setBackgroundDrawable(background);
            }
            else {
                mLoadingView.setBackground(background);
                mNewItemView.setBackground(background);
            }

            // GridLayoutManager is a subclass of LinearLayoutManager, so both branches fit
            // mLayoutManager and the cast in addParralaxScrolling. The endless scroll listener
            // also relies on it.
            if(mPageType.equals("wspostgrid")){
                mLayoutManager = new GridLayoutManager(mActivity, 2);
            }
            else {
                mLayoutManager = new LinearLayoutManager(mActivity);
            }

            // The adapter receives the page type and top-margin flag so it can pick item layouts.
            // Clicks and action events come back through mOnItemEventListener.
            mPostAdapter = new PostAdapter(mActivity, mPageType, 2, mHasTopMargin);
            mPostAdapter.setOnItemClickListener(mOnItemEventListener);

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLayoutManager);

            mRecyclerView.setAdapter(mPostAdapter);

            // Keeps up to 20 off-screen item views bound, so scrolling back does not rebind them
            // immediately.
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);

            // Transparent for every page type except the timeline.
            int background_color = Color.TRANSPARENT;

            if(!mPageType.equals("wsposttimeline")){
                mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecoration());
            }
            else {
                if(GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)){
                    mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecoration());
                    mRefreshLayout.setBackground(mGradient);

                    background_color = ResourcesCompat.getColor(getResources(), R.color.BlackTransparentAA, null);
                }
                else if(GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.WHITE)) {
                    mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecorationLarge());

                    background_color = Color.WHITE;
                }
                else {
                    background_color = GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color();
                }
            }

            mBackground.setBackgroundColor(background_color);

            // With a top margin, the refresh spinner and the empty text are pushed down by the
            // activity's top margin so they are not hidden behind an overlaying bar.
            if(mHasTopMargin)
            {
                mRefreshLayout.setProgressViewOffset(true, 0, GNTDefaultSettings.getInstance().getTopMargin(mActivity));
                mEmptyView.setPadding(20, GNTDefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            }

            // Pull-to-refresh reloads the first page from scratch: getPosts clears the adapter and
            // resets both paging paths when it succeeds.
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getPosts();
                }
            });

            // In the LIGHT scheme the list background takes the divider color, so gaps between
            // items show that color.
            if(GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT)){
                mRecyclerView.setBackgroundColor(GNTDefaultSettings.getInstance().getStyle().getColors().getDivider_color());
            }

            // Jumping to position 0 and hiding the banner acknowledges the new posts that
            // updatePosts inserted at the top.
            mNewItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecyclerView.scrollToPosition(0);
                    mNewItemView.startAnimation(mSlideUpNegative);
                    mNewItemView.setVisibility(View.GONE);
                }
            });

        }
        catch (Exception ignored){

        }
        // Any exception in the setup above skips the remaining steps, is swallowed, and whatever
        // mView holds is still returned. It is null if inflation itself failed.
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // An empty adapter means nothing has loaded yet, so a full load is run. Otherwise,
            // when coming back to existing content, the header, visibility and scroll listeners
            // are reapplied.
            if (mPostAdapter != null && mPostAdapter.getItemCount() <= 0)
            {
                getPosts();
            }
            else {
                setUpRecylverView();
                // Restarts the polling that onPause stopped.
                mUpdatePostsRunnable.run();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Polling stops while paused. onResume starts it again, or a successful getPosts.
        mHandler.removeCallbacks(mUpdatePostsRunnable);

    }

    // Polls for new posts every 10 seconds
    private Runnable mUpdatePostsRunnable = new Runnable(){
        @Override
        public void run(){
            updatePosts(false);
            // Each run schedules the next one, which forms a chain that lasts until
            // removeCallbacks runs in onPause or getPosts.
            mHandler.postDelayed(mUpdatePostsRunnable, 10 * 1000);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mActivity.showHideActionBar(-3, -11); // show action bar
    }

    private void getPosts()
    {
        try {
            // The server receives the container, search text and featured flag as query options.
            // The shorter factory leaves "q" as null.
            ArrayMap<String, String> options = new ArrayMap<String, String>();

            options.put("container_id", mContainerID);
            options.put("q", mSearchQuery);
            options.put("featured", String.valueOf(mFeatured));

            mSDK.getPosts(options, new GNTRequestUtils.GNTRequestCallback<PostsList>() {
                @Override
                public void onSuccess(PostsList postsList) {

                    try {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);

                        // Clearing also drops the header Content. setUpRecylverView below puts it
                        // back at position 0 when mHasHeader is set.
                        mPostAdapter.clear();
                        mPostAdapter.addAll(postsList.getPosts());
                        mPostAdapter.notifyDataSetChanged();

                        mHandler.removeCallbacks(mUpdatePostsRunnable);

                        // Runs one poll right away, then the runnable reschedules itself every 10
                        // seconds. Removing pending callbacks first keeps repeated refreshes from
                        // starting a second chain. mSinceURL is only updated below, so this first
                        // poll uses the previous since URL and does nothing on the very first
                        // load, when it is still null. A reply that arrives while paused leaves
                        // the polling to onResume.
                        if (isResumed()) mUpdatePostsRunnable.run();

                        // Runs before the paging paths are read, so the list is shown even if the
                        // paging data below is missing and throws.
                        setUpRecylverView();

                        // Only the second piece of the split is kept. A link without "com/" throws
                        // ArrayIndexOutOfBoundsException, which the catch prints, leaving the
                        // older path unchanged.
                        String tmp[] = postsList.getPaging().get("before").split("com/");

                        mBeforeURL = tmp[1];

                        tmp = postsList.getPaging().get("since").split("com/");

                        mSinceURL = tmp[1];

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable error) {
                    // On failure the adapter is left as it was. With no items, setUpRecylverView
                    // shows the empty view and stops the refresh spinner.
                    setUpRecylverView();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpOnScrollListener(){
        // Removing every listener first, including the parallax one added at the end, stops
        // repeated calls from setUpRecylverView from stacking duplicate listeners.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new GNTEndlessScrollListener(mLayoutManager, mRefreshLayout) {
            @Override
            public void onLoadMore() {
                super.onLoadMore();

                // No request is made before the first load has set mBeforeURL, or while one is
                // already running.
                if(!mLoading && mBeforeURL != null) {
                    mLoadingView.startAnimation(mSlideUp);
                    mLoadingView.setVisibility(View.VISIBLE);

                    mLoading = true;

                    mSDK.postPolling(mBeforeURL, new GNTRequestUtils.GNTRequestCallback<PostsList>() {
                        @Override
                        public void onSuccess(PostsList postsList) {
                            try {
                                for (Post post : postsList.getPosts()) {
                                    // Posts already present, as judged by the adapter's contains,
                                    // are skipped, so overlapping pages add no duplicates. The new
                                    // items are appended at the end.
                                    if (!mPostAdapter.contains(post)) mPostAdapter.add(post);
                                }

                                String tmp[] = postsList.getPaging().get("before").split("com/");

                                mBeforeURL = tmp[1];
                            } catch (Exception ignored) {
                            }

                            // The pill stays visible, and mLoading stays true, for one more
                            // second, so a fast scroll cannot trigger the next page right away.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingView.startAnimation(mSlideDown);
                                    mLoadingView.setVisibility(View.GONE);
                                    mLoading = false;
                                }
                            }, 1000);
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Resetting mLoading at once allows the next scroll to retry the same
                            // mBeforeURL.
                            mLoading = false;
                            mLoadingView.startAnimation(mSlideDown);
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });


        addParralaxScrolling();
    }

    /**
     * Adds a second scroll listener that reports dy and the first child's top to the activity for
     * action-bar hiding, and shifts each visible post image by dy.
     */
    public void addParralaxScrolling(){
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                // Both the linear and grid managers pass this cast. A child whose tag is not a
                // StripesViewHolder, such as a header, throws inside the try, which ends that pass
                // of the loop silently.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) rv.getLayoutManager());

                try {
                    View view = rv.getChildAt(0);

                    if(view != null) {
                        mActivity.showHideActionBar(dy, view.getTop());
                    }

                    int first_visible_item = layoutManager.findFirstVisibleItemPosition();
                    int last_visible_item = layoutManager.findLastVisibleItemPosition();
                    // For example, with first 3 and last 7 the count is 4, so the loop visits
                    // positions 3, 4, 5 and 6.
                    int visible_items = Math.abs(first_visible_item - last_visible_item);

                    for (int i = first_visible_item; i < first_visible_item + visible_items; i++) {
                        PostAdapter.StripesViewHolder holder = (PostAdapter.StripesViewHolder) rv.getLayoutManager().findViewByPosition(i).getTag();

                        ImageView imageView = holder.mImage;

                        GNTUIUtils.setParallaxEffect(imageView, dy);
                    }
                }
                catch (Exception ignored){
                }
            }
        });
    }

    /**
     * Fetches posts newer than mSinceURL and puts them at the top, below any header. It does
     * nothing until the first getPosts has stored a since path. The polling runnable always passes
     * false for scroll_top.
     */
    private void updatePosts(final boolean scroll_top){

        if(mSinceURL != null) {
            mSDK.postPolling(mSinceURL, new GNTRequestUtils.GNTRequestCallback<PostsList>() {
                @Override
                public void onSuccess(PostsList postsList) {
                    try {
                        // The since path is advanced before the posts are merged, so the next poll
                        // asks only for posts after this reply.
                        String tmp[] = postsList.getPaging().get("since").split("com/");

                        mSinceURL = tmp[1];

                        for (Post post : postsList.getPosts()) {
                            if (!mPostAdapter.contains(post)) {
                                // Each new post goes to index 1 when a header Content sits at 0,
                                // otherwise to index 0. A reply ordered A, B therefore ends up
                                // with B above A.
                                if(mPostAdapter.get(0) instanceof Content)
                                    mPostAdapter.add(1, post);
                                else
                                    mPostAdapter.add(0, post);
                            }
                        }

                        // The banner appears only when the reply holds two or more posts. When
                        // scroll_top is true, or the fragment is not visible, the list jumps to
                        // the top instead.
                        if (postsList.getPosts().size() > 1) {
                            if(!scroll_top && isVisible()){
                                mNewItemView.startAnimation(mSlideDownNegative);
                                mNewItemView.setVisibility(View.VISIBLE);
                            }
                            else {
                                mRecyclerView.scrollToPosition(0);
                            }
                        }

                        mPostAdapter.notifyDataSetChanged();

                    } catch (Exception ignored) {
                    }

                    // Runs after success and after failure, so the spinner from a pull-to-refresh
                    // always stops.
                    mRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(Throwable error) {
                    mRefreshLayout.setRefreshing(false);
                }
            });

        }


    }

    /**
     * Shared by onResume, getPosts success and error. It inserts the header if needed, picks the
     * empty view or the list, stops the refresh spinner and reinstalls the scroll listeners.
     */
    private void setUpRecylverView(){

        if(mHasHeader) {
            // The root content is inserted only when it is not already at position 0, so calling
            // this again does not add a second header.
            if(WSSettings.defaultSettings.getRootcontent() != null) {
                if(!(mPostAdapter.get(0) instanceof Content)) {
                    mPostAdapter.add(0, WSSettings.defaultSettings.getRootcontent());
                    mPostAdapter.notifyItemChanged(0);
                }
            }
        }

        // The loading wheel is hidden in both branches, because by this point a load has either
        // finished or failed.
        if(mPostAdapter.getItemCount() > 0){
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
        }
        else {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }

        mRefreshLayout.setRefreshing(false);

        setUpOnScrollListener();

    }

    /**
     * Toggles the like state: a post with liked 0 is liked, and any other value is disliked. An
     * inactive or missing session goes to the activity as NOT_LOGGED_IN.
     */
    private void likePost(final int position){
        if(Session.getInstance() != null && Session.getInstance().isSessionActive()) {
            final Post post = (Post) mPostAdapter.get(position);

            if(post.getLiked()==0) {

                post.like(mSDK, new WorldShakingSDK.InteractionCallback() {
                    @Override
                    public void onSuccess(Interaction interaction) {
                        ((Post) mPostAdapter.get(position)).setNum_likes(interaction.getCount());
                        ((Post) mPostAdapter.get(position)).setLiked(1);
                        mPostAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.like_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }
            else {
                post.dislike(mSDK, new WorldShakingSDK.InteractionCallback() {
                    @Override
                    public void onSuccess(Interaction interaction) {
                        ((Post) mPostAdapter.get(position)).setNum_likes(interaction.getCount());
                        ((Post) mPostAdapter.get(position)).setLiked(0);
                        mPostAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();

                        Toast.makeText(mActivity, mActivity.getString(R.string.dislike_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        else {
            mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "", null);
        }
    }

    /**
     * The image view's bitmap is passed through the static WSGlobals.bitmap for the fullscreen
     * activity. If the drawable is not a BitmapDrawable the cast fails, the error is printed, and
     * the activity still launches with whatever bitmap was stored before.
     */
    private void openFullscreen(final View v, Post post) {
        final ImageView image = (ImageView) v.findViewById(R.id.post_image);

        try {
            WSGlobals.bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        WSPostFullscreenActivity.launch(mActivity, image, post);
    }

    /**
     * Receives taps and action events from PostAdapter. Positions are adapter positions, so a
     * header at 0 shifts every post by one.
     */
    private GNTBaseRecyclerViewAdapter.OnItemEventListener mOnItemEventListener = new GNTBaseRecyclerViewAdapter.OnItemEventListener() {

        @Override
        public void onItemClick(View v, int position) {
            Post post = (Post) mPostAdapter.getAll().get(position);

            // Video, picture and text posts open fullscreen. URL posts open their content URL as
            // embedded HTML content. Any other type does nothing.
            if (post.getType().equals("VID") || post.getType().equals("PIC") || post.getType().equals("TXT")) {
                openFullscreen(v, post);
            }
            else if(post.getType().equals("URL")){
                Content content = new Content();

                content.setType("url");
                content.setContent(post.getContent_url());

                WSFragmentActivity.launchHTMLContent(mActivity, content);
            }
        }

        @Override
        public void onActionEvent(final View v, final String post_id, int action, final int position, String content) {
            try {
                // Reporting load failures, fullscreen and link taps work without a session. Every
                // other action needs an active session.
                if(action == WSGlobals.ACTION_LOADING_FAILED){
                    // image failed to load
                    mSDK.flagImageLoadingError(String.valueOf(post_id), null);
                }
                else if(action == WSGlobals.ACTION_VIEW_FULLSCREEN){
                    // image tapped
                    final Post post = (Post) mPostAdapter.get(position);

                    openFullscreen(v, post);
                }
                else if(action == WSGlobals.ACTION_LINK)
                {
                    // url tapped
                    Content tmp = new Content();
                    tmp.setType("url");
                    tmp.setContent(content);

                    WSFragmentActivity.launchHTMLContent(mActivity, tmp);

                }
                else {
                    // A missing session, or one with no token, is reported to the activity as
                    // NOT_LOGGED_IN. An inactive session with a token asks for a refresh, and the
                    // tapped action is not run again afterwards.
                    if (Session.getInstance() != null) {
                        if (Session.getInstance().isSessionActive()) {
                            if(action == WSGlobals.ACTION_REPORT_ABUSE){
                                // report abuse
                                final Post post = (Post) mPostAdapter.get(position);

                                post.flag(mSDK, new WorldShakingSDK.InteractionCallback() {
                                    @Override
                                    public void onSuccess(Interaction interaction) {
                                        Toast.makeText(mActivity, getString(R.string.report_abuse_successful), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        Toast.makeText(mActivity, getString(R.string.report_abuse_unsuccessful), Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                            else if(action == WSGlobals.ACTION_FOLLOW) {
                                // follow the header content


                                if (mPostAdapter.get(0) instanceof Content) {
                                    // Follow and like-content act only on a header Content at
                                    // position 0. Without a header these actions do nothing.
                                    Content tmp = (Content)mPostAdapter.get(0);

                                    WSUtils.followContent(mActivity, tmp, mSDK, mPostAdapter, 0);
                                }

                            }
                            else if(action == WSGlobals.ACTION_LIKE_CONTENT){
                                // like the header content

                                if (mPostAdapter.get(0) instanceof Content) {
                                    Content tmp = (Content)mPostAdapter.get(0);

                                    WSUtils.likeContent(mActivity, tmp, mSDK, mPostAdapter, 0);
                                }
                            }
                            else if(action == WSGlobals.ACTION_LIKE){
                                likePost(position);
                            }
                        }
                        else {
                            if(Session.getInstance().getToken() != null){
                                Session.getInstance().refreshTokenRequest();
                            }
                            else {
                                mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "", null);
                            }
                        }
                    } else {
                        mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "", null);
                    }

                }
            }
            catch (Throwable e){
                // Catching Throwable keeps a failed cast or lookup for a bad position from
                // crashing the app. The tap is simply dropped.
                e.printStackTrace();
            }

        }
    };

    /**
     * These setters are read in onCreate, onCreateView and getPosts, so calls made after
     * onCreateView has run do not change the layout already built.
     */
    public void setHasTopMargin(boolean has_top_margin){
        mHasTopMargin = has_top_margin;
    }
    public void setPageType(String mPageType) {
        this.mPageType = mPageType;
    }
    public void setContainerID(String mContainerID) {
        this.mContainerID = mContainerID;
    }
    public void setSearchQuery(String mSearchQuery){
        this.mSearchQuery = mSearchQuery;
    }
    public void setFeatured(int featured) {
        this.mFeatured = featured;
    }
    public void setUrl(String url){ mUrl = url; }
    /**
     * Reports the flag that decides whether setUpRecylverView inserts the root Content as item 0.
     */
    public boolean hasHeader() {
        return mHasHeader;
    }
    public void setHasHeader(boolean mHasHeader) {
        this.mHasHeader = mHasHeader;
    }
}
