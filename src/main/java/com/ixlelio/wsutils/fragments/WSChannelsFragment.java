package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.adapter.GNTSimpleDividerItemDecoration;
import com.ixlelio.gntutils.location.GNTLocation;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.permissions.GNTPermission;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.ChannelAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Channels;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

/**
 * Fragment with a list of Channels
 **/
public class WSChannelsFragment extends WSFragment {

    /**
     * Static, so it is shared by every instance. updateGuidelines sets it, and the next onResume
     * of any instance consumes it and resets it.
     */
    private static boolean EVENT_AGREED = false;
    private SwipeRefreshLayout mRefreshLayout;
    private GNTRecyclerView mRecyclerView;
    private RelativeLayout mBackground;
    private ProgressWheel mLoadingWheel;
    protected boolean mPreventScrollListener = false; // When this view does not own the ActionBar
    private TextView mNewItemView, mLoadingView, mEmptyView;
    private ChannelAdapter mAdapter;
    private boolean mHasTopMargin;
    private WorldShakingSDK mSDK;
    private Channel mChannel;
    private Channels mChannels;
    private String mChannelID;

    /**
     * On success it stores the response, handles location, then fills the list. onError keeps the
     * list as it is and only stops the loading, as onResume does for a list it already has.
     */
    private GNTRequestUtils.GNTRequestCallback mChannelsCallBack = new GNTRequestUtils.GNTRequestCallback<Channels>() {
        @Override
        public void onSuccess(Channels response) {
            mChannels = response;
            // checkLocationPermission reads mChannels, so the field has to be assigned before this
            // call.
            checkLocationPermission();
            createChannelList(response.getObjects());
        }

        @Override
        public void onError(Throwable error) {
            setUpRecyclerView();
        }
    };

    /**
     * Gets an instance of the WSChannelsFragment
     **/
    public static WSChannelsFragment newInstance(WorldShakingSDK sdk, String channel_id, boolean has_top_margin) {
        // The SDK, margin flag and channel id are kept in fields, and across a re-creation in the
        // saved state. getChannels calls mSDK on the first resume, so the SDK must be set before
        // that.
        WSChannelsFragment fragment = new WSChannelsFragment();
        fragment.setSDK(sdk);
        fragment.setHasTopMargin(has_top_margin);
        fragment.setChannelID(channel_id);
        return fragment;
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);
        try {

            // Setting up the views
            mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            mBackground = (RelativeLayout) view.findViewById(R.id.channel_background);
            mRecyclerView = (GNTRecyclerView) view.findViewById(R.id.recycler_view);
            mLoadingWheel = (ProgressWheel) view.findViewById(R.id.loading_wheel);
            mEmptyView = (TextView) view.findViewById(R.id.empty_view);
            mLoadingView = (TextView) view.findViewById(R.id.loading_view);
            mNewItemView = (TextView) view.findViewById(R.id.new_items);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
            layoutParams.topMargin = GNTDefaultSettings.getInstance().getTopMargin(mActivity);
            mEmptyView.setLayoutParams(layoutParams);

            mRecyclerView.setHasFixedSize(true);

            // Setting Scroll Listener
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView v, int dx, int dy) {
                    // When this fragment does not own the ActionBar, it must not drive
                    // showHideActionBar. The listener is replaced later by setUpOnScrollListener,
                    // and the replacement checks this flag too.
                    if (!mPreventScrollListener) {
                        // The first attached child is the topmost visible row. It is null while
                        // the list has no rows.
                        View firstItem = v.getChildAt(0);
                        if (firstItem != null) {
                            mActivity.showHideActionBar(dy, firstItem.getTop());
                        }
                    }
                }
            });

            // Creating and adapter
            mAdapter = new ChannelAdapter(mActivity, mHasTopMargin);
            // mItemClickListener is a field initializer, so it is already assigned when
            // onCreateView runs.
            mAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

            // SetUp refresh listener
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getChannels(true);
                }
            });

            // Check if there is a top margin
            if (mHasTopMargin) {
                // Progress wheel margin
                mRefreshLayout.setProgressViewOffset(true, 0, GNTDefaultSettings.getInstance().getTopMargin(mActivity));
                // The empty view already got the top margin as layout margin, so this padding adds
                // the same amount again.
                mEmptyView.setPadding(20, GNTDefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Listener for on item click
     **/
    private ChannelAdapter.OnItemClickListener mItemClickListener = new ChannelAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Channel new_channel = (Channel) mAdapter.get(position);
            // Launches the channel
            WSFragmentActivity.launchChannel(mActivity, new_channel);
        }

        @Override
        public void onActionClick(View view, int action, int position) {

        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system: the inputs of newInstance come back from onSaveInstanceState.
        if (savedInstanceState != null) {
            mChannelID = savedInstanceState.getString("channel_id");
            mHasTopMargin = savedInstanceState.getBoolean("has_top_margin");
            mSDK = restoredSDK();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel_id", mChannelID);
        outState.putBoolean("has_top_margin", mHasTopMargin);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Listens if Guidelines were agreed
            if (EVENT_AGREED) {
                // Getting the user preferred channel
                getPreferredChannel();
                WSFragmentActivity.launchChannel(mActivity, mChannel);
                EVENT_AGREED = false;
            }
            // Check since it is a new instance
            if (mAdapter != null && mAdapter.getItemCount() <= 0)
                getChannels(false);
            else
                setUpRecyclerView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls all the channels that are in world shaking
     * And puts it into the recycler view
     **/
    private void getChannels(boolean fromRefresh) {
        try {
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            if (fromRefresh) {
                mSDK.pullChannels(params, mChannelID, mChannelsCallBack);
            } else {
                mSDK.pullChannels(params, mChannelID, mChannelsCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the list with the channels
     **/
    private void createChannelList(ArrayList<Channel> channels) {
        // A null or empty result clears the old adapter items and shows the empty view.
        if (channels != null && channels.size() > 0) {
            mAdapter.clear();
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mAdapter.addAll(channels);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecoration());
            setUpRecyclerView();
        } else {
            mAdapter.clear();
            mRecyclerView.setEmptyView(mEmptyView);
            setUpRecyclerView();
        }
    }

    /**
     * Basic configuration of the recycler view
     **/
    private void setUpRecyclerView() {
        // Exactly one of the list and the empty view is visible. The loading wheel is hidden in
        // both cases.
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }
        // Stops the swipe spinner whether or not items exist.
        mRefreshLayout.setRefreshing(false);
        setUpOnScrollListener();
    }

    /**
     * Replaces the scroll listeners of the recycler view
     **/
    private void setUpOnScrollListener() {
        // This also removes the listener added in onCreateView, so repeated calls leave a single
        // scroll listener.
        mRecyclerView.clearOnScrollListeners();
        addParallaxScrolling();
    }

    public void addParallaxScrolling() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);
                try {
                    View firstItem = v.getChildAt(0);
                    if (firstItem != null && !mPreventScrollListener) {
                        mActivity.showHideActionBar(dy, firstItem.getTop());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Requests the location permission when the channels need the location
     **/
    private void checkLocationPermission() {
        if (mChannels != null && mChannels.getLocation()) {
            // Checking for permission for locations
            if (!GNTPermission.isPermissionGranted(mActivity, GNTPermission.LOCATION_PERMISSION)) {
                GNTPermission.requestPermission(mActivity, GNTPermission.LOCATION_PERMISSION);
            } else {
                // setting it up if there is already a given permission
                GNTLocation.setupDeviceLocation(mActivity);
            }
        }
    }

    /**
     * Saves a channel in the user preference
     **/
    @SuppressWarnings("unused")
    private void savePreferredChannel(Channel channel) {
        // This is the same private, package-named file and key that getPreferredChannel reads.
        SharedPreferences settings = mActivity.getSharedPreferences(mActivity.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Saving the channel as a json string to the preference
        Gson gson = new Gson();
        String json = gson.toJson(channel, Channel.class);
        editor.putString("preferred_channel", json);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Gets a channel in the user preference
     **/
    private void getPreferredChannel() {
        SharedPreferences settings = mActivity.getSharedPreferences(mActivity.getPackageName(),
                Context.MODE_PRIVATE);

        // Receives the Object as a json string from the preference
        String json = settings.getString("preferred_channel", null);
        Gson gson = new Gson();
        // Gson returns null for a null string, so with nothing saved mChannel becomes null.
        Channel new_channel = gson.fromJson(json, Channel.class);
        setChannel(new_channel);
    }

    /**
     * Only records the flag. The launch happens in the next onResume.
     */
    public void updateGuidelines(boolean eventAgreed) {
        EVENT_AGREED = eventAgreed;
    }

    // Setters and Getters

    public void setSDK(WorldShakingSDK mSDK) {
        this.mSDK = mSDK;
    }

    public void setHasTopMargin(boolean mHasTopMargin) {
        this.mHasTopMargin = mHasTopMargin;
    }

    public void setPreventScrollListener(boolean mPreventScrollListener) {
        this.mPreventScrollListener = mPreventScrollListener;
    }

    public void setChannelID(String mChannelID) {
        this.mChannelID = mChannelID;
    }

    public void setChannel(Channel mChannel) {
        this.mChannel = mChannel;
    }

    public WorldShakingSDK getSDK() {
        return mSDK;
    }

    public boolean hasTopMargin() {
        return mHasTopMargin;
    }
}
