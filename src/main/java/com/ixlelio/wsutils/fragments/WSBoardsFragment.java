/*
 * Shows the posts of one container in a RecyclerView, as a two-column grid or a single list, loads
 * the first page through the SDK, appends older posts as the user scrolls, and polls for newer
 * ones every 10 s while the fragment is resumed. The paging cursors mSinceURL and mBeforeURL come
 * from each reply and drive later polling and paging. The setters used by newInstance must run
 * before onCreateView, which reads the page type. onResume starts the first load, a successful
 * getPosts starts polling, and setUpRecylverView reinstalls the scroll listeners after each load.
 * Taps and action events lead to a fullscreen view, an HTML content screen, or session-gated
 * interactions.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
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

public class WSBoardsFragment extends WSFragment {
    private RecyclerView mRecyclerView;
    /**
     * Request path used for polling newer posts: the part of the paging "since" value after its
     * first "com/". It stays null until the first successful getPosts.
     */
    private String mSinceURL;
    /**
     * Request path for paging older posts, taken from the paging "before" value the same way.
     * Infinite scroll does nothing while it is null.
     */
    private String mBeforeURL;
    private PostAdapter mPostAdapter;

    /**
     * True from the start of a load-more request until its indicator is hidden, so only one page
     * request runs at a time.
     */
    private boolean mLoading = false;

    private String mContainerID;


    private TextView mEmptyView;
    private String mPageType;
    private Handler mHandler = new Handler();
    private String mSearchQuery;
    private RelativeLayout mBackground;
    private ProgressWheel mLoadingWheel;
    private TextView mLoadingView;
    private String mUrl;
    private boolean mHasHeader;
    private LinearLayoutManager mLayoutManager;
    private String mDestination;
    private View mView;
    private View mNewItemView;
    private SwipeRefreshLayout mRefreshLayout;
    private Animation mSlideDownNegative;
    private Animation mSlideUpNegative;
    private Animation mSlideDown;
    private Animation mSlideUp;

    private GNTShapeDrawable mGradient;

    private boolean mHasTopMargin = false;
    /**
     * Sent as the "featured" request option. It stays 0 unless setFeatured changes it.
     */
    private int mFeatured = 0;

    /**
     * Polling loop: each run polls for newer posts and schedules itself 10 s later on mHandler. It
     * keeps rescheduling even while mSinceURL is null, so it runs until removeCallbacks stops it.
     */
    private Runnable mUpdatePostsRunnable = new Runnable() {
        public void run() {
            updatePosts(false);
            mHandler.postDelayed(mUpdatePostsRunnable, 10000);
        }
    };

    /**
     * Receives taps and action events from the adapter rows. The position is the adapter index,
     * which includes the header Content when one is shown.
     */
    private GNTBaseRecyclerViewAdapter.OnItemEventListener mOnItemEventListener = new GNTBaseRecyclerViewAdapter.OnItemEventListener() {
        @Override
        public void onItemClick(View v, int position) {
            // The cast assumes a tapped row is a Post. PIC, VID and TXT open the fullscreen view,
            // URL opens its link as HTML content, and any other type does nothing.
            Post post = (Post) mPostAdapter.getAll().get(position);
            if (post.getType().equals("PIC")) {
                openFullscreen(v, post);
            } else if (post.getType().equals("VID")) {
                openFullscreen(v, post);
            } else if (post.getType().equals("TXT")) {
                openFullscreen(v, post);
            } else if (post.getType().equals("URL")) {
                Content content = new Content();
                content.setType("url");
                content.setContent(post.getContent_url());
                WSFragmentActivity.launchHTMLContent(mActivity, content);

            }
        }

        @Override
        public void onActionEvent(View v, String post_id, int action, int position, String content) {
            try {
                // Loading failures, fullscreen views and links run without a session. All other
                // actions need an active session.
                if (action == WSGlobals.ACTION_LOADING_FAILED) {
                    // The post id is already a String, so String.valueOf passes it through
                    // unchanged.
                    mSDK.flagImageLoadingError(String.valueOf(post_id), null);
                } else if (action == WSGlobals.ACTION_VIEW_FULLSCREEN) {
                    Post post = (Post) mPostAdapter.get(position);
                    openFullscreen(v, post);
                } else if (action == WSGlobals.ACTION_LINK) {
                    Content tmp = new Content();
                    tmp.setType("url");
                    tmp.setContent(content);
                    WSFragmentActivity.launchHTMLContent(mActivity, tmp);
                } else {
                    if (Session.getInstance() != null) {
                        if (Session.getInstance().isSessionActive()) {
                            if (action == WSGlobals.ACTION_REPORT_ABUSE) {
                                Post post = (Post) mPostAdapter.get(position);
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
                            } else if (action == WSGlobals.ACTION_FOLLOW) {
                                // Follow and like-content always target index 0 and only act
                                // when the pinned header Content is there.
                                if (mPostAdapter.get(0) instanceof Content) {
                                    Content tmp = (Content) mPostAdapter.get(0);
                                    WSUtils.followContent(mActivity, tmp, mSDK, mPostAdapter, 0);
                                }
                            } else if (action == WSGlobals.ACTION_LIKE_CONTENT) {
                                if (mPostAdapter.get(0) instanceof Content) {
                                    Content tmp = (Content) mPostAdapter.get(0);
                                    WSUtils.likeContent(mActivity, tmp, mSDK, mPostAdapter, 0);
                                }
                            } else if (action == WSGlobals.ACTION_LIKE) {
                                likePost(position);
                            }

                        } else {
                            // An inactive session with a token asks for a token refresh, and the
                            // action is not run. With no token, the host activity is told the user
                            // is not logged in.
                            if (Session.getInstance().getToken() != null) {
                                Session.getInstance().refreshTokenRequest();
                            } else {
                                mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "", null);
                            }

                        }
                    } else {
                        mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "", null);
                    }

                }
            } catch (Throwable e) {
                // Catches Throwable, so a failed cast or lookup in any branch is only printed and
                // the action is dropped.
                e.printStackTrace();
            }


        }

    };

    /**
     * Opting into the options menu makes the framework call onCreateOptionsMenu, which adjusts the
     * host's action bar.
     */
    public WSBoardsFragment() {
        setHasOptionsMenu(true);
    }


    /**
     * @param sdk            The World Shaking SDK
     * @param pageType       The layout type of the content (e.g. wspostgrid)
     * @param container_id   The ContainerID for the content
     * @param featured       Value sent as the "featured" request option
     * @param has_top_margin Whether the list is offset by the top margin
     * @return World Shaking Boards Fragment
     */
    public static WSBoardsFragment newInstance(WorldShakingSDK sdk, String pageType, String container_id, int featured, boolean has_top_margin) {
        // Configuration is stored through setters, not arguments. It must be complete before
        // onCreateView runs, because that method reads mPageType and mHasTopMargin.
        WSBoardsFragment boardsFragment = new WSBoardsFragment();
        boardsFragment.setHasTopMargin(has_top_margin);
        boardsFragment.setPageType(pageType);
        boardsFragment.setContainerID(container_id);
        boardsFragment.setFeatured(featured);
        boardsFragment.setSDK(sdk);
        return boardsFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The inflated view is kept in mView and returned as-is on later calls, so the
            // adapter, listeners and loaded posts survive the view being recreated.
            if (mView == null) {
                mView = inflater.inflate(R.layout.fragment_boards, container, false);

                mGradient = new GNTShapeDrawable(mActivity);

                mNewItemView = mView.findViewById(R.id.new_items);
                mBackground = (RelativeLayout) mView.findViewById(R.id.post_background);
                mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
                mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
                mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
                mLoadingView = (TextView) mView.findViewById(R.id.loading_view);

                mSlideDownNegative = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down_negative);
                mSlideUpNegative = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up_negative);
                mSlideDown = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);
                mSlideUp = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up);

                int color1 = (GNTDefaultSettings.getInstance().getStyle().getColors().getAccent_color());
                // Both gradient colors are the accent color, so the drawable is a solid accent
                // fill with 10 dp rounded corners. The loading banner and the new-items banner
                // share this single drawable instance.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[]{color1, color1});
                gradientDrawable.setCornerRadius(GNTBaseUtils.convertDpToPixel(10));
                // Devices up to JELLY_BEAN use the deprecated setBackgroundDrawable, and newer
                // ones use setBackground.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    mLoadingView.setBackgroundDrawable(gradientDrawable);
                    mNewItemView.setBackgroundDrawable(gradientDrawable);
                } else {
                    mLoadingView.setBackground(gradientDrawable);
                    mNewItemView.setBackground(gradientDrawable);
                }


                if (mPageType.equals("wspostgrid")) {
                    // GridLayoutManager extends LinearLayoutManager, so mLayoutManager and the
                    // cast in the scroll listener work for both grid and list pages.
                    mLayoutManager = new GridLayoutManager(mActivity, 2);
                } else {
                    mLayoutManager = new LinearLayoutManager(mActivity);
                }

                // The 2 matches the grid's column count.
                mPostAdapter = new PostAdapter(mActivity, mPageType.toString(), 2, mHasTopMargin);
                mPostAdapter.setOnItemClickListener(mOnItemEventListener);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mPostAdapter);
                mRecyclerView.setItemViewCacheSize(20);

                mRecyclerView.setDrawingCacheEnabled(true);
                mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


                mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);


                // Non-timeline pages keep a fully transparent background.
                int background_color = Color.TRANSPARENT;


                // Decoration and background depend on page type and color scheme. Non-timeline
                // pages get the plain divider and a transparent background. Timeline pages get one
                // of three setups: BLACK uses the plain divider, the shape drawable behind the
                // refresh layout and a translucent black; WHITE uses the large divider on white;
                // any other scheme uses the primary color.
                if (!mPageType.equals("wsposttimeline")) {
                    mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecoration());
                } else {
                    if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
                        mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecoration());
                        mRefreshLayout.setBackground(mGradient);
                        background_color = ResourcesCompat.getColor(getResources(), R.color.BlackTransparentAA, null);
                    } else if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.WHITE)) {
                        mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecorationLarge());
                        background_color = Color.WHITE;
                    } else {
                        background_color = GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color();

                    }
                }

                mBackground.setBackgroundColor(background_color);


                // With a top margin, the refresh spinner is moved down by the margin and the empty
                // text is padded by it, so neither sits under the top bar.
                if (mHasTopMargin) {
                    mRefreshLayout.setProgressViewOffset(true, 0, GNTDefaultSettings.getInstance().getTopMargin(mActivity));
                    mEmptyView.setPadding(20, GNTDefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
                }

                // Pull-to-refresh reloads the whole first page through getPosts, not the
                // incremental updatePosts.
                mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getPosts();
                    }
                });

                // Applies to every page type: under the LIGHT scheme the list background takes the
                // divider color, which shows through the gaps between items.
                if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT))
                    mRecyclerView.setBackgroundColor(GNTDefaultSettings.getInstance().getStyle().getColors().getDivider_color());


                // The new-items banner scrolls to the top and hides itself when tapped.
                mNewItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRecyclerView.scrollToPosition(0);
                        mNewItemView.startAnimation(mSlideUpNegative);
                        mNewItemView.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // An empty adapter means nothing has loaded yet, so the full load runs. Otherwise the
            // existing list is set up again and polling restarts at once with an immediate poll.
            if (mPostAdapter != null && mPostAdapter.getItemCount() <= 0) {

                getPosts();
            } else {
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
        // Stops background polling while paused. onResume starts it again, or a successful
        // getPosts.
        mHandler.removeCallbacks(mUpdatePostsRunnable);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mActivity.showHideActionBar(-3, -11);
    }

    /**
     * Loads the first page of the container, asking for type "pic" with the featured flag. It
     * replaces the adapter contents and then reads the since and before cursors.
     */
    private void getPosts() {
        try {
            ArrayMap<String, String> options = new ArrayMap<>();
            options.put("type", "pic");
            options.put("featured", String.valueOf(mFeatured));


            mSDK.getContainer(mContainerID, options, new GNTRequestUtils.GNTRequestCallback<PostsList>() {
                @Override
                public void onSuccess(PostsList postsList) {
                    try {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                        mPostAdapter.clear();
                        mPostAdapter.addAll(postsList.getPosts());
                        // clear() drops any header Content as well. setUpRecylverView below adds
                        // it back at index 0.
                        mPostAdapter.notifyDataSetChanged();

                        mHandler.removeCallbacks(mUpdatePostsRunnable);
                        // This runs before the paging URLs below are read. On the first load
                        // mSinceURL is still null, so this immediate poll does nothing and the
                        // first real poll comes after 10 s. A reply that arrives while paused
                        // leaves the polling to onResume.
                        if (isResumed()) mUpdatePostsRunnable.run();
                        setUpRecylverView();
                        // split("com/") keeps the text between the first and second "com/". If a
                        // value has no "com/", tmp has one element and tmp[1] throws. The catch
                        // then leaves both cursors unchanged, and a failure on "before" also skips
                        // the "since" update.
                        String[] tmp = postsList.getPaging().get("before").split("com/");
                        mBeforeURL = tmp[1];
                        tmp = postsList.getPaging().get("since").split("com/");
                        mSinceURL = tmp[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // On error the current list is shown as it is, or the empty view if the
                    // adapter has no items.
                    setUpRecylverView();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpOnScrollListener() {
        // setUpRecylverView runs after every load and resume. Clearing first keeps the
        // endless-scroll and parallax listeners from piling up.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new GNTEndlessScrollListener(mLayoutManager, mRefreshLayout) {


            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // Load-more is ignored while a page request is running or before any before-cursor
                // is known.
                if (!mLoading && mBeforeURL != null) {
                    mLoadingView.startAnimation(mSlideUp);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoading = true;
                    mSDK.postPolling(mBeforeURL, new GNTRequestUtils.GNTRequestCallback<PostsList>() {
                        @Override
                        public void onSuccess(PostsList postsList) {
                            try {
                                // Posts the adapter already contains are skipped, so overlapping
                                // pages add no duplicates. New ones are appended at the end.
                                for (Post post : postsList.getPosts()) {
                                    if (!mPostAdapter.contains(post)) {
                                        mPostAdapter.add(post);
                                    }
                                }
                                String[] tmp = postsList.getPaging().get("before").split("com/");
                                mBeforeURL = tmp[1];
                            } catch (Exception e) {

                            }
                            // The indicator hides 1 s after success, and mLoading stays true until
                            // then, so no further page can start in that second. This runs even if
                            // reading the reply failed.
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

                            // On error the indicator hides at once and paging can be tried again.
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
     * Adds a listener that forwards each scroll's dy and the first child's top to the host
     * activity's action-bar logic, then applies a parallax offset to the image of each visible
     * row.
     */
    public void addParralaxScrolling() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                try {
                    View view = recyclerView.getChildAt(0);

                    if(view!=null){

                        mActivity.showHideActionBar(dy, view.getTop());
                    }
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    // The count is the gap between first and last visible positions, so the loop
                    // covers first up to but not including last. For example, with first 3 and
                    // last 6 it handles positions 3, 4 and 5.
                    int visibleCount = Math.abs(firstVisible - layoutManager.findLastVisibleItemPosition());
                    for (int i = firstVisible; i < firstVisible + visibleCount; i++) {
                        // Only rows whose tag is a StripesViewHolder get the effect. A different
                        // tag or a missing view throws, and the catch ends the loop for that
                        // scroll event.
                        GNTUIUtils.setParallaxEffect(((PostAdapter.StripesViewHolder) recyclerView.getLayoutManager().findViewByPosition(i).getTag()).mImage, dy);
                    }
                } catch (Exception e) {
                }
            }
        });

    }


    /**
     * Fetches posts newer than mSinceURL and inserts the unseen ones at the top, below the header
     * Content when present. It does nothing until a since-cursor is known. The only call in this
     * class passes false.
     */
    private void updatePosts(final boolean scrollToTop) {
        if (mSinceURL != null) {
            mSDK.postPolling(mSinceURL, new GNTRequestUtils.GNTRequestCallback<PostsList>() {
                @Override
                public void onSuccess(PostsList postsList) {
                    try {
                        String[] tmp = postsList.getPaging().get("since").split("com/");
                        // The cursor is advanced before the posts are merged, so the next poll
                        // starts after this reply even if merging fails.
                        mSinceURL = tmp[1];
                        // Each new post goes in at the same index, so a reply's order is reversed
                        // at the top. If A, B and C are all new, the list starts C, B, A.
                        for (Post post : postsList.getPosts()) {
                            if (!mPostAdapter.contains(post)) {
                                if (mPostAdapter.get(0) instanceof Content) {
                                    mPostAdapter.add(1, post);
                                } else {
                                    mPostAdapter.add(0, post);
                                }
                            }
                        }
                        // The check counts every post in the reply, duplicates included, and needs
                        // more than one. The banner appears only when the fragment is visible and
                        // scrollToTop is false. Otherwise the list jumps to position 0.
                        if (postsList.getPosts().size() > 1) {
                            if (!scrollToTop && isVisible()) {
                                mNewItemView.startAnimation(mSlideDownNegative);
                                mNewItemView.setVisibility(View.VISIBLE);
                            } else {
                                mRecyclerView.scrollToPosition(0);
                            }
                        }
                        mPostAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                    // Always ends the pull-to-refresh spinner, since the polled reply may follow a
                    // manual refresh.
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
     * Prepares the list after a load or resume: adds the root header, sets which of list, empty
     * text and loading wheel is visible, stops the refresh spinner and reinstalls the scroll
     * listeners.
     */
    private void setUpRecylverView() {
        // The header goes in only when mHasHeader is set and root content exists. The instanceof
        // check at index 0 stops repeated calls from adding it twice.
        if (mHasHeader && WSSettings.defaultSettings.getRootcontent() != null) {
            if (!(mPostAdapter.get(0) instanceof Content)) {
                mPostAdapter.add(0, WSSettings.defaultSettings.getRootcontent());
                mPostAdapter.notifyItemChanged(0);
            }
        }
        // The count includes the header, so a page with only the header still shows the list
        // instead of the empty text.
        if (mPostAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }
        mRefreshLayout.setRefreshing(false);
        setUpOnScrollListener();
    }


    /**
     * Toggles the like on the post at an adapter index: liked == 0 sends a like, any other value a
     * dislike. On success it stores the count returned by the server and the new liked flag, then
     * refreshes the list.
     */
    private void likePost(final int position) {
        if (Session.getInstance() != null && Session.getInstance().isSessionActive()) {
            // The post is looked up again at the same index in each callback, so the update goes
            // to whatever item holds that position when the reply arrives.
            final Post post = (Post) mPostAdapter.get(position);
            if (post.getLiked() == 0) {
                post.like(mSDK, new WorldShakingSDK.InteractionCallback() {
                    @Override
                    public void onSuccess(Interaction interaction) {

                        ((Post) mPostAdapter.get(position)).setNum_likes(interaction.getCount());
                        ((Post) mPostAdapter.get(position)).setLiked(1);
                        mPostAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.toString();
                        Toast.makeText(mActivity, mActivity.getString(R.string.like_failed), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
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
        } else {
            // Without an active session, the host activity is told the user is not logged in and
            // no request is sent.
            mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "", null);
        }
    }


    /**
     * Shares the row's current bitmap through the static WSGlobals.bitmap before launching the
     * fullscreen activity with the image view and post.
     */
    private void openFullscreen(View v, Post post) {
        ImageView image = (ImageView) v.findViewById(R.id.post_image);
        try {
            // If the drawable is missing or is not a BitmapDrawable, the exception is printed,
            // WSGlobals.bitmap keeps its earlier value, and the launch still goes ahead.
            WSGlobals.bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WSPostFullscreenActivity.launch(mActivity, image, post);
    }


    public void setHasTopMargin(boolean has_top_margin) {
        mHasTopMargin = has_top_margin;
    }

    public void setPageType(String mPageType) {
        this.mPageType = mPageType;
    }

    public void setContainerID(String mContainerID) {
        this.mContainerID = mContainerID;
    }

    public void setSearchQuery(String query) {
        mSearchQuery = query;
    }

    public void setFeatured(int featured) {
        this.mFeatured = featured;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public boolean hasHeader() {
        return mHasHeader;
    }

    /**
     * Read only by setUpRecylverView, so it must be set before the first load for the root header
     * to appear.
     */
    public void setHasHeader(boolean mHasHeader) {
        this.mHasHeader = mHasHeader;
    }

    public void setDestination(String destination) {
        this.mDestination = destination;
    }

    public String getDestination() {
        return mDestination;
    }
}
