/*
 * Shows a list of content items in a RecyclerView grid and opens, votes on, plays or prices them
 * on request. The items are the subcontent of a parent Content, either handed in through a factory
 * or fetched through the SDK from the content pool or the content groups, with both routes ending
 * in createList. Item clicks are dispatched on the content type string to the launch helpers,
 * while action clicks handle voting, iTunes and Amazon links and audio previews. Previews play
 * through a GNTAudioService that is bound in onResume and unbound in onPause, and the service's
 * media callbacks keep each item's playing and loading flags in step. After each list build, the
 * items that carry product ids have their prices queried from the activity's billing helper.
 */
package com.ixlelio.wsutils.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTUIUtils;
import com.ixlelio.gntutils.adapter.GNTSimpleDividerItemDecoration;
import com.ixlelio.gntutils.audio.GNTAudioHelper;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.audio.GNTAudioStreamInfo;
import com.ixlelio.gntutils.audio.Stream;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WSVideoStreamsActivity;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.adapter.viewholder.ContentEventStripeViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentGameStripeViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentSongEntryViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentStripeViewHolder;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.IabHelper;
import com.ixlelio.wsutils.billing.IabResult;
import com.ixlelio.wsutils.billing.Inventory;
import com.ixlelio.wsutils.billing.SkuDetails;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Voting;
import com.ixlelio.wsutils.session.Session;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The factories fill the fields through setters before the view exists; onCreateView reads
 * mDisplayType, mHasTopMargin and mRowItemCount to build the layout manager and adapter, so
 * changing them afterwards has no effect on a view already created.
 */
public class WSContentListFragment extends WSFragment {

    protected ProgressWheel mLoadingWheel;
    protected View mView;
    protected GNTRecyclerView mRecyclerView;
    protected TextView mEmptyView;
    protected SwipeRefreshLayout mRefreshLayout;

    /**
     * One of ContentAdapter's display constants; it picks the adapter's item layout and also tells
     * the parallax scroll listener which view holder class to cast each row's tag to.
     */
    protected int mDisplayType;
    /**
     * Decides the request path in getContent: true calls getContentPool with the type in the
     * options, false calls getContentGroups with the type as a separate argument.
     */
    protected boolean mIsPoolContent;
    protected String mContentType;
    protected String mContentId;

    protected GridLayoutManager mLayoutManager;
    /**
     * Span count handed to GridLayoutManager; the value 1 lays the items out as a single column.
     */
    protected int mRowItemCount = 1;

    protected ContentAdapter mAdapter;

    /**
     * While true, scroll deltas are no longer forwarded to the activity's showHideActionBar.
     */
    protected boolean mPreventScrollListener = false;
    /**
     * Parent whose subcontent is listed; createList also reads its voting setting and ordered
     * flag, and mCallback replaces it with every successful response.
     */
    protected Content mParentContent = null;
    protected boolean mHasTopMargin = false;
    /**
     * When true, createList puts the root content from the default settings in front of the list.
     */
    protected boolean mHasHeader;

    /**
     * Shared by both request paths in getContent; the response is stored as the parent before
     * createList runs because createList reads the parent's flags, and an error builds the list
     * from null, which shows the empty view.
     */
    private GNTRequestUtils.GNTRequestCallback mCallback = new GNTRequestUtils.GNTRequestCallback<Content>() {
        @Override
        public void onSuccess(Content response) {
            mParentContent = response;
            createList(response.getSubcontent());
        }

        @Override
        public void onError(Throwable error) {
            error.printStackTrace();
            createList(null);
        }
    };
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: first visible position 3 and last visible 7 give num_visible_items 4, so
            // the loop visits positions 3, 4, 5 and 6.
            int first_visible_item_position = mLayoutManager.findFirstVisibleItemPosition();
            int num_visible_items = Math.abs(first_visible_item_position - mLayoutManager.findLastVisibleItemPosition());
            for (int i = first_visible_item_position; i < first_visible_item_position + num_visible_items; i++) {
                ImageView image = null;
                // The row's view holder is taken from the view's tag; for event and game stripes
                // this only happens on Lollipop and later, otherwise image stays null and that row
                // gets no parallax.
                switch (mDisplayType) {
                    case ContentAdapter.STRIPE_ENTRY:
                        ContentStripeViewHolder item = (ContentStripeViewHolder) recyclerView.getLayoutManager().findViewByPosition(i).getTag();
                        image = item.mImage;
                        break;
                    case ContentAdapter.CHART_ENTRY:
                        ContentSongEntryViewHolder song_entry = (ContentSongEntryViewHolder) recyclerView.getLayoutManager().findViewByPosition(i).getTag();
                        image = song_entry.mBackgroundImage;
                        break;
                    case ContentAdapter.EVENT_STRIPE_ENTRY:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ContentEventStripeViewHolder event_item = (ContentEventStripeViewHolder) recyclerView.getLayoutManager().findViewByPosition(i).getTag();
                            image = event_item.mImage;
                        }
                        break;
                    case ContentAdapter.GAME_STRIPE_ENTRY:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ContentGameStripeViewHolder game_item = (ContentGameStripeViewHolder) recyclerView.getLayoutManager().findViewByPosition(i).getTag();
                            image = game_item.mImage;
                        }
                        break;
                }
                if (image != null) {
                    // The vertical scroll delta of this event is passed on so the image shifts
                    // with the scroll.
                    GNTUIUtils.setParallaxEffect(image, dy);
                }
            }
        }
    };
    private ContentAdapter.OnItemClickListener mOnItemClickListener = new ContentAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Content content = mAdapter.get(position);
            ImageView image = null;
            // Copies the tapped item's bitmap into WSGlobals.bitmap; if the row has no image view
            // or its drawable is not a BitmapDrawable the exception is swallowed, the global keeps
            // its old bitmap and image may still be null for the launch calls below.
            try {
                 image = (ImageView) view.findViewById(R.id.image);
                WSGlobals.bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            } catch (Exception e) {
            }

            // Dispatch on the content's type string; types not listed fall through and the click
            // does nothing. For songs the adapter position is stored on the content with setPOS
            // before the detail screen opens.
            switch (content.getType()) {
                case "songs":
                    content.setPOS(position);
                    WSFragmentActivity.launchSongDetail(mActivity, image, content);
                    break;
                case "albums":
                    WSFragmentActivity.launchAlbumDetail(mActivity, image, content);
                    break;
                case "locations":
                    WSFragmentActivity.launchLocationContent(mActivity, content, image);
                    break;
                case "event_list":
                    WSFragmentActivity.launchEventList(mActivity, content);
                    break;
                case "persons":
                    WSFragmentActivity.launchPersonDetail(mActivity, content);
                    break;
                case "game":
                    WSFragmentActivity.launchGameDetail(mActivity, content);
                    break;
                case "event":
                    WSFragmentActivity.launchEventDetail(mActivity, content);
                    break;
                case "url":
                case "links":
                case "html":
                case "lyrics":
                    WSFragmentActivity.launchHTMLContent(mActivity, mAdapter.get(position));
                    break;
                case "boards":
                    WSFragmentActivity.launchGridView(mActivity, content);
                    break;
                case "boards_list":
                    WSFragmentActivity.launchBoardsList(mActivity, content);
                    break;
                case "videostreams_list":
                    WSFragmentActivity.launchVideoStreamsList(mActivity, content);
                    break;
                case "videostreams":
                    WSVideoStreamsActivity.launch(mActivity, content.getId());
                    break;
                case "apps":
                    // Scans every URL and keeps the link of the last one typed googleplay_install;
                    // when there is none, link stays empty and no intent is started.
                    ArrayList<Content.URL> urls = content.getUrls();
                    String link = "";
                    for (int count = 0; count < urls.size(); count++) {
                        if (urls.get(count).getType().equals("googleplay_install")) {
                            link = urls.get(count).getLink();
                        }
                    }
                    if (!link.equals("")) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(link));
                        startActivity(i);
                    }
                    break;
            }
        }

        @Override
        public void onActionClick(View view, int type, final int position) {
            // Actions read the item at the tapped adapter position; the vote callback reuses that
            // same captured position when it updates the row.
            Content content = mAdapter.get(position);
            switch (type) {
                case ContentAdapter.ACTION_VOTE:
                    // Voting needs an active session; otherwise the activity gets NOT_LOGGED_IN
                    // instead.
                    if(Session.getInstance() != null && Session.getInstance().isSessionActive()) {
                        // Sends the vote through the SDK; the result arrives asynchronously in the
                        // callback below.
                        Voting voting = mAdapter.get(position).getVoting();
                        voting.vote(mSDK, new WorldShakingSDK.InteractionCallback() {
                            @Override
                            public void onSuccess(Interaction interaction) {
                                // Takes the new count from the server's interaction, marks the
                                // item as voted and redraws only that row.
                                mAdapter.get(position).getVoting().setCount(interaction.getCount());
                                mAdapter.get(position).getVoting().setVoted(1);
                                mAdapter.notifyItemChanged(position);
                            }

                            @Override
                            public void onError(Throwable error) {
                                error.printStackTrace();
                            }
                        });
                    } else {
                        mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN,"",null);
                    }
                    break;
                case ContentAdapter.ACTION_PLAY:
                    // Toggles playback: it stops only when the service reports playing and the
                    // tapped item is the same object last passed to play; any other case calls
                    // play, which replaces the current stream.
                    if(isPlaying() && mActualContent == content) {
                        stop();
                    } else {
                        play(position, content);
                    }
                    break;
                case ContentAdapter.ACTION_ITUNES:
                    // containsURL supplies the link stored under the given URL type, which is
                    // opened with a plain ACTION_VIEW intent; the Amazon branch below does the
                    // same with amazon_buy.
                    String url =  content.containsURL("itunes_buy");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    break;
                case ContentAdapter.ACTION_AMAZON:
                    url =  content.containsURL("amazon_buy");
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    break;
            }
        }
    };
    /**
     * Binding callbacks: on connect the service is taken from the binder and the media listener
     * registered, with any failure swallowed so mRadioService stays unset; on disconnect the
     * listener is removed.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                GNTAudioService.MusicBinder binder = (GNTAudioService.MusicBinder) service;
                mRadioService = binder.getService();
                mRadioService.addMediaChangeListener(mOnMediaChangeListener);
            } catch (Exception e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mRadioService != null) {
                mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
            }
        }
    };
    /**
     * Each callback first clears the playing and loading flags of every item and redraws the whole
     * list; onStart then marks the item matching mActualContent as playing.
     */
    public GNTAudioHelper.OnMediaChangeListener mOnMediaChangeListener = new GNTAudioHelper.OnMediaChangeListener() {
        @Override
        public void onStart() {
            try {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    mAdapter.get(i).setPlaying(false);
                    mAdapter.get(i).setLoading(false);
                }

                // mActualContent is the content last handed to play, so its index is the row whose
                // stream just started.
                int pos = mAdapter.indexOf(mActualContent);

                mAdapter.get(pos).setPlaying(true);
                mAdapter.get(pos).setLoading(false);

                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStop() {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                mAdapter.get(i).setPlaying(false);
                mAdapter.get(i).setLoading(false);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int what, int extra) {
            // The reset is run through runOnUiThread, so the adapter is only touched on the main
            // thread whatever thread reports the error.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        mAdapter.get(i).setPlaying(false);
                        mAdapter.get(i).setLoading(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onInfo(int what, int extra) {
        }

        // Besides the service, stop calls this directly so the flags clear at once; failures here
        // are swallowed.
        @Override
        public void onPause() {
            try {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    mAdapter.get(i).setPlaying(false);
                    mAdapter.get(i).setLoading(false);
                }
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        @Override
        public void onGotStreamInfo(GNTAudioStreamInfo gntAudioStreamInfo) {

        }
    };
    /**
     * Set when the service connects; play and stop call it directly, so they need the binding to
     * have completed.
     */
    private GNTAudioService mRadioService;
    /**
     * Content last passed to play; compared by reference in ACTION_PLAY and looked up by onStart
     * to mark its row.
     */
    private Content mActualContent;

    /**
     * No parent is set, so getContent always goes to the SDK for the subcontent, even on the first
     * load.
     */
    public static WSContentListFragment newInstance(WorldShakingSDK sdk, String content_id, String type, int display_type, boolean is_pool_content, boolean has_top_margin, boolean has_header) {
        WSContentListFragment contentsFragment = new WSContentListFragment();

        contentsFragment.setContentId(content_id);
        contentsFragment.setPoolContent(is_pool_content);
        contentsFragment.setContentType(type);
        contentsFragment.setHasTopMargin(has_top_margin);
        contentsFragment.setDisplayType(display_type);
        contentsFragment.setSDK(sdk);
        contentsFragment.setHasHeader(has_header);

        return contentsFragment;
    }

    /**
     * Because the parent is set, the first load lists its existing subcontent without a request.
     * Pool mode is on when dataorigin is null or equals contentpool; for example dataorigin groups
     * turns it off and the later requests use getContentGroups.
     */
    public static WSContentListFragment newInstance(WorldShakingSDK sdk, Content content, int display_type, boolean has_top_margin, boolean has_header) {
        WSContentListFragment contentsFragment = new WSContentListFragment();

        contentsFragment.setContentId(content.getId());
        contentsFragment.setParentContent(content);
        contentsFragment.setContentType(content.getType());
        contentsFragment.setHasTopMargin(has_top_margin);
        contentsFragment.setSDK(sdk);
        contentsFragment.setHasHeader(has_header);

        if (content.getDataorigin() != null) {
            contentsFragment.setPoolContent(content.getDataorigin().equals("contentpool"));
        } else {
            contentsFragment.setPoolContent(true);
        }

        contentsFragment.setDisplayType(display_type);

        return contentsFragment;
    }

    /**
     * Same as the previous factory, except that the display type is fixed to STRIPE_ENTRY.
     */
    public static WSContentListFragment newInstance(WorldShakingSDK sdk, Content content, boolean has_top_margin, boolean has_header) {
        WSContentListFragment contentsFragment = new WSContentListFragment();

        contentsFragment.setContentId(content.getId());
        contentsFragment.setParentContent(content);
        contentsFragment.setContentType(content.getType());
        contentsFragment.setHasTopMargin(has_top_margin);
        contentsFragment.setSDK(sdk);
        contentsFragment.setHasHeader(has_header);

        contentsFragment.setPoolContent(content.getDataorigin() == null || content.getDataorigin().equals("contentpool"));
        contentsFragment.setDisplayType(ContentAdapter.STRIPE_ENTRY);

        return contentsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_contents, container, false);

        // All view setup shares one try; a failure is only logged and a partly set up view is
        // returned, possibly with mAdapter still null, which onResume checks before loading.
        try {
            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
            mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);
            mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
            mEmptyView.setText(getString(R.string.no_content));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
            // The empty view is pushed down by the default top margin computed for this activity.
            params.topMargin = GNTDefaultSettings.getInstance().getTopMargin(mActivity);
            mEmptyView.setLayoutParams(params);

            mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh passes true, so a request is always sent even when a parent
                    // with subcontent is already known.
                    getContent(true);
                }
            });

            // Configure UI
            mLayoutManager = new GridLayoutManager(mActivity, mRowItemCount);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecoration());
            // Forwards each scroll delta and the top of the first child to the activity's
            // showHideActionBar; it is skipped when there is no child or mPreventScrollListener is
            // set.
            RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!mPreventScrollListener) {
                        View view = recyclerView.getChildAt(0);
                        if (view != null) {
                            mActivity.showHideActionBar(dy, view.getTop());
                        }
                    }
                }
            };
            mRecyclerView.addOnScrollListener(listener);

            // Configure adapter
            mAdapter = new ContentAdapter(mActivity, mDisplayType, mHasTopMargin, 1);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
            // The parallax listener is added only after the adapter, next to the action bar
            // listener; both receive every scroll event.
            mRecyclerView.addOnScrollListener(mOnScrollListener);

            // Hidden at start; createList later passes it to the recycler view through
            // setEmptyView when there is nothing to show.
            mEmptyView.setVisibility(View.GONE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Loads only while the adapter is empty, so the first resume fills the list and later
            // resumes keep the items already shown.
            if (mAdapter != null && mAdapter.getItemCount() <= 0) {
                getContent(false);
            }
        } catch (Exception e) {
        }
        try {
            // Binds with BIND_AUTO_CREATE so the service is created if needed, and also starts it
            // so it keeps running after onPause unbinds.
            Intent intent = new Intent(mActivity, GNTAudioService.class);
            mActivity.bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);
            mActivity.startService(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed before unbinding so no media callbacks reach the fragment while
        // it is paused; this unbind pairs with the bind done in each onResume.
        if (mRadioService != null) {
            mRadioService.removeMediaChangeListener(mOnMediaChangeListener);
        }
        mActivity.unbindService(musicConnection);
    }

    /**
     * With a known parent and update false, the parent's subcontent is listed straight away;
     * otherwise the id, and for pool content the type, go into the options and the chosen SDK call
     * reports to mCallback.
     */
    protected void getContent(boolean update) {
        if (mParentContent != null && !update) {
            createList(mParentContent.getSubcontent());
        } else {
            ArrayMap<String, String> options = new ArrayMap<>();
            options.put("id", mContentId);

            if (isPoolContent()) {
                options.put("type", mContentType);
                mSDK.getContentPool(options, mCallback);
            } else {
                mSDK.getContentGroups(options, mCallback, mContentType);
            }
        }
    }

    /**
     * A null or empty list only hands the empty view to the recycler view. A non-empty list sets
     * the voting and ordered flags, replaces the adapter contents, starts the price query and adds
     * the header. Both cases hide the loading wheel and end the refresh spinner.
     */
    private void createList(ArrayList<Content> contents) {
        if (contents != null && contents.size() > 0) {
            // Get voteable flag
            try {
                // A voting setting of 1 makes the items voteable and any other value does not;
                // when the parent has no settings the adapter's flag stays as it was.
                if (mParentContent.getSettings()!=null) {
                    mAdapter.setVoteable(mParentContent.getSettings().getVoting() == 1);
                }
            } catch (Exception e) {
            }

            // Store if the list is ordered
            mAdapter.setOrdered(mParentContent.isorderedlist() == 1);

            // Clear adapter and add the content to the list
            mAdapter.clear();
            // Because the adapter is cleared just above, a refresh replaces the items instead of
            // appending to them.
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.addAll(contents);

            // Runs after the items are added because fillProductList collects the product ids from
            // the adapter.
            handleIaB();

            if (mHasHeader) {
                Content content = mAdapter.get(0);
                // The root content goes in front only when it exists and the first item is not
                // already of type header, so content that begins with its own header is not given
                // a second one.
                if (WSSettings.defaultSettings.getRootcontent() != null && !content.getType().equals("header")) {
                    mAdapter.add(0, WSSettings.defaultSettings.getRootcontent());
                    mAdapter.notifyDataSetChanged();
                }
            }

        } else {
            mRecyclerView.setEmptyView(mEmptyView);
        }

        // Hide loading wheel and refresh layout
        mLoadingWheel.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Reports false when the service is not bound, since the failing call is caught.
     */
    private boolean isPlaying() {
        boolean is_playing = false;
        try {
            is_playing = mRadioService.isPlaying();
        } catch (Exception e) {
        }
        return is_playing;
    }

    /**
     * Marks the row as loading, then picks the first URL typed audio_preview; with none the url
     * stays empty and is still sent to the service. The content is recorded after play so the
     * media listener's onStart can find its row.
     */
    public void play(int position, Content content) {
        mAdapter.get(position).setLoading(true);

        mAdapter.notifyDataSetChanged();
        String url = "";

        for (Content.URL tmp : content.getUrls()) {
            if (tmp.getType().equals("audio_preview")) {
                url = tmp.getLink();
                break;
            }
        }

        Stream music = new Stream();
        music.setName(content.getTitle());
        music.setImage(content.getImage());
        music.setUrl(url);

        mRadioService.play(music);
        mActualContent = content;
    }

    /**
     * After stopping the service, the listener's onPause is called directly so the flags are
     * cleared without waiting for a callback.
     */
    private void stop() {
        mRadioService.stop();
        mOnMediaChangeListener.onPause();
    }

    public void setPreventScrollListener(boolean prevent) {
        mPreventScrollListener = prevent;
    }

    /**
     * Uses mRefreshLayout, so it is only usable after onCreateView has run.
     */
    public void setPullToRefreshEnabled(boolean enable) {
        mRefreshLayout.setEnabled(enable);
    }

    public void setContentType(String mContentType) {
        this.mContentType = mContentType;
    }

    public void setContentId(String mContentId) {
        this.mContentId = mContentId;
    }

    public boolean hasTopMargin() {
        return mHasTopMargin;
    }

    public void setHasTopMargin(boolean mHasTopMargin) {
        this.mHasTopMargin = mHasTopMargin;
    }

    public void setParentContent(Content mParentContent) {
        this.mParentContent = mParentContent;
    }

    public boolean isPoolContent() {
        return mIsPoolContent;
    }

    public void setPoolContent(boolean mIsPoolContent) {
        this.mIsPoolContent = mIsPoolContent;
    }

    /**
     * Only onCreateView and the parallax listener read this value.
     */
    public void setDisplayType(int diplay_type) {
        this.mDisplayType = diplay_type;
    }

    public boolean hasHeader() {
        return mHasHeader;
    }

    public void setHasHeader(boolean mHasHeader) {
        this.mHasHeader = mHasHeader;
    }

    /**
     * Rebuilt on each createList; it holds the ids in adapter order and skips items that have no
     * id.
     */
    private ArrayList<String> mProductIDs;

    /**
     * Without a billing helper no query is made. Otherwise the inventory for the listed ids is
     * queried asynchronously with details requested, and the result is handed to
     * handleQueryInventoryResult.
     */
    private void handleIaB() {
        // Get the billing helper from the activity
        IabHelper billing_helper = mActivity.getBillingHelper();
        fillProductList();

        if (billing_helper != null) {
            try {
                // Query the inventory asynchronously for the listed products
                billing_helper.queryInventoryAsync(true, mProductIDs, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        handleQueryInventoryResult(inventory);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: items A with id p1, B with no id and C with id p2 give the list p1, p2; empty and
     * null ids are skipped.
     */
    private void fillProductList() {
        mProductIDs = new ArrayList<String>();
        for (int count = 0; count < mAdapter.getItemCount(); count++) {
            Content product = mAdapter.get(count);
            if (product != null) {
                try {

                    if (product.getGoogle_product_id() != null && !product.getGoogle_product_id().equals("")) {
                        mProductIDs.add(product.getGoogle_product_id());
                    }
                }
                catch (NullPointerException npe){
                    npe.printStackTrace();
                }
            }
        }
    }


    /**
     * Walks the entries of the SKU map in the order its entry set gives them, starting
     * product_index at the last id; each entry whose key equals the id at product_index adds its
     * price and moves the index back one. The prices are then reversed and given to adapter items
     * by position. Example: ids p1, p2 and entries in the order p2, p1 give prices p2-price,
     * p1-price, reversed to p1-price, p2-price, so item 0 gets p1-price and item 1 gets p2-price.
     */
    private void handleQueryInventoryResult(Inventory mInventory) {
        try {
            ArrayList<String> prices = new ArrayList<String>();
            prices.clear();

            Map<String, SkuDetails> inApp_prod = mInventory.getSkuMap();

            // Product ids are matched from the end of the list
            int product_index = mProductIDs.size() - 1;
            for (Map.Entry<String, SkuDetails> productToSkuDetail : inApp_prod.entrySet()) {
                String google_product_id = (String) productToSkuDetail.getKey();

                try {
                    // The index check stops matching once every id has been consumed; entries that
                    // do not match the expected id are passed over.
                    if (product_index >= 0 && google_product_id.equals(mProductIDs.get(product_index))) {
                        prices.add(productToSkuDetail.getValue().getPrice());
                        product_index--;
                    }
                }
                catch (IndexOutOfBoundsException oob) {
                    oob.printStackTrace();
                }
            }

            Collections.reverse(prices);

            try {
                if (prices.size() != 0) {
                    // Items are priced in adapter order; when there are fewer prices than items,
                    // the out-of-range lookup is caught and the remaining items keep their
                    // previous price.
                    for (int count = 0; count < mAdapter.getItemCount(); count++) {
                        mAdapter.get(count).setPrice(prices.get(count));
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
            catch (IndexOutOfBoundsException iob) {
                iob.printStackTrace();
            }
        }

        catch (NullPointerException npe) {
            // A null inventory ends up here through getSkuMap, and no prices are set.
            npe.printStackTrace();
        }
    }
}
