/*
 * Shows one channel's messages in a pull-to-refresh list and lets a signed-in user vote on, flag
 * or post messages. Views and the adapter are bound in onCreateView, and onResume decides whether
 * to fetch the channel again through the SDK or only to refresh which views are visible. The
 * fetched channel comes back in mChannelCallBack, which stores it, colours the empty view and
 * passes a copy of its messages to createMessageList, which fills the adapter or shows the empty
 * view. Voting, flagging and posting check the Session singleton first and otherwise hand a
 * NOT_LOGGED_IN action to the hosting activity.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTDialogUtils;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.adapter.GNTSimpleDividerItemDecoration;
import com.ixlelio.gntutils.external.CircleImageView;
import com.ixlelio.gntutils.location.GNTLocation;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.permissions.GNTPermission;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.MessageAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.session.Session;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

/**
 * Channel Fragment
 */
public class WSChannelFragment extends WSFragment {
    private GNTRecyclerView mRecyclerView;
    private TextView mEmptyView, mLoadingView, mNewItemView;
    private ProgressWheel mLoadingWheel;
    private MessageAdapter mAdapter;
    private View mView;
    private WorldShakingSDK mSDK;
    /**
     * Filled by the ID factory, or copied from mChannel in onCreateView when the Channel factory
     * was used; every fetch is keyed on it.
     */
    private String mChannelID;
    private RelativeLayout mBackground;
    private Channel mChannel;
    private CircleImageView mButtonChat;
    private boolean mHasTopMargin;
    private SwipeRefreshLayout  mRefreshLayout;
    /**
     * Receives pullChannel results. A null channel changes nothing, so the loading wheel stays as
     * it was. A non-null channel replaces mChannel before the list is built.
     */
    private GNTRequestUtils.GNTRequestCallback mChannelCallBack = new GNTRequestUtils.GNTRequestCallback<Channel>() {
        @Override
        public void onSuccess(Channel channel) {
            if (channel != null) {
                mChannel = channel;
                try {
                    // The first channel colour becomes the empty view's background. An empty
                    // colour list throws IndexOutOfBoundsException, which is caught, so the
                    // message list is still built.
                    mEmptyView.setBackgroundColor(Color.parseColor(mChannel.getColors().get(0)));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                try {
                    // The messages are copied into a new list before createMessageList sees them.
                    // If getObjects returns null, addAll throws, the catch below logs it, and the
                    // list is left unchanged.
                    ArrayList<Message> messages = new ArrayList<>();
                    messages.addAll(mChannel.getObjects());
                    createMessageList(messages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            error.printStackTrace();
            // Passing null sends createMessageList down its empty branch, which stops the wheel
            // and the refresh indicator after a failed fetch.
            createMessageList(null);
        }

    };

    /**
     * Hands a fetched list straight to createMessageList. Errors are only logged, so the loading
     * and refresh indicators keep their current state.
     */
    private GNTRequestUtils.GNTRequestCallback mMessagesCallBack = new GNTRequestUtils.GNTRequestCallback<ArrayList<Message>>() {
        @Override
        public void onSuccess(final ArrayList<Message> messages) {
            createMessageList(messages);
        }

        @Override
        public void onError(Throwable error) {
            error.printStackTrace();
        }

    };
    /**
     * A row tap opens the message screen only for type "TXT", passing the channel and the message
     * key. Any other type does nothing.
     */
    private MessageAdapter.OnItemClickListener mItemClickListener = new MessageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            final Message message = mAdapter.get(position);
            switch (message.getType()) {
                case "TXT":
                    WSFragmentActivity.launchMessage(mActivity, mChannel, message.getMessageKey());
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onActionClick(View v,int action, final int position) {
            final Message message = mAdapter.get(position);

            // 0: vote up, 1: vote down, 2: flag message
            switch (action) {
                case 0:
                    // Voting, flagging and posting all need an active session. Without one, the
                    // activity gets NOT_LOGGED_IN with "wsanongroupchat" and the channel, and no
                    // request is sent.
                    if (Session.getInstance() != null  && Session.getInstance().isSessionActive()) {
                        // On success the adapter's item at the clicked position gets voteUp() and
                        // a vote of 1, and only that row is rebound.
                        message.voteUp(mSDK, new WorldShakingSDK.InteractionCallback() {
                            @Override
                            public void onSuccess(Interaction interaction) {
                                mAdapter.get(position).voteUp();
                                mAdapter.get(position).setVote(1);
                                mAdapter.notifyItemChanged(position);
                            }

                            @Override
                            public void onError(Throwable error) {
                                error.printStackTrace();
                            }
                        });
                    }else{
                        mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "wsanongroupchat", mChannel);
                    }
                    break;
                case 1:
                    if (Session.getInstance() != null  && Session.getInstance().isSessionActive()) {
                        // Mirrors the up-vote: on success the item gets voteDown() and a vote of
                        // -1, then only that row is rebound.
                        message.voteDown(mSDK, new WorldShakingSDK.InteractionCallback() {
                            @Override
                            public void onSuccess(Interaction interaction) {
                                mAdapter.get(position).voteDown();
                                mAdapter.get(position).setVote(-1);
                                mAdapter.notifyItemChanged(position);
                            }

                            @Override
                            public void onError(Throwable error) {
                                error.printStackTrace();
                            }
                        });
                    }else{
                        mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "wsanongroupchat", mChannel);
                    }
            break;
                case 2:
                    // Flagging first asks for confirmation in a yes/no dialog with an input field.
                    // Only the positive button sends flagMessage, with an empty string as its
                    // second argument. The negative button just dismisses the dialog.
                    if (Session.getInstance() != null  && Session.getInstance().isSessionActive()) {
                       AlertDialog dialog = GNTDialogUtils.createYesNoDialogWithInput(mActivity,mActivity.getString(R.string.cancel),mActivity.getString(R.string.yes),mActivity.getString(R.string.notify_message), new GNTDialogUtils.DialogCallback() {
                            @Override
                            public void onPositiveClick(AlertDialog dialog) {
                                dialog.dismiss();
                                message.flagMessage(mSDK, "", new GNTRequestUtils.GNTRequestCallback<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                        GNTLog.d(response);
                                        // The server reply is judged by text alone. Any response
                                        // containing "error" gets the failure toast, and anything
                                        // else gets the success toast.
                                        if (!response.contains("error")) {
                                            Toast.makeText(mActivity.getBaseContext(), mActivity.getString(R.string.flag_send_ok), Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(mActivity.getBaseContext(),mActivity.getString(R.string.flag_send_error),Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    @Override
                                    public void onError(Throwable error) {
                                        Toast.makeText(mActivity.getBaseContext(),mActivity.getString(R.string.flag_send_error),Toast.LENGTH_SHORT).show();
                                        error.printStackTrace();                            }
                                });
                            }
                            @Override
                            public void onNegativeClick(AlertDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }else{
                        mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "wsanongroupchat", mChannel);
                    }
                    break;
            }
        }
    };
    /**
     * Read only by the scroll listener added in onCreateView. Once setUpOnScrollListener clears
     * the listeners, the flag no longer affects scrolling.
     */
    protected boolean mPreventScrollListener = false;
    /**
     * Static, so it is shared by every instance of this fragment. Once updateChannel(true) sets
     * it, each onResume refetches until updateChannel(false) clears it.
     */
    private static boolean mNewMessage;

    /**
     * Builds the fragment from a channel ID alone. mChannel stays null until the first fetch, so
     * checkLocationPermission does nothing for this instance.
     */
    public static WSChannelFragment newInstance(WorldShakingSDK SDK,String channelID, boolean hasTopMargin) {
        WSChannelFragment fragment = new WSChannelFragment();
        fragment.setSDK(SDK);
        fragment.setChannelID(channelID);
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    /**
     * Builds the fragment from a full Channel. Its ID is taken from getChannel() when the view is
     * created.
     */
    public static WSChannelFragment newInstance(WorldShakingSDK SDK,Channel channel, boolean hasTopMargin) {
        WSChannelFragment fragment = new WSChannelFragment();
        fragment.setSDK(SDK);
        fragment.setChannel(channel);
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // All setup below runs inside one try. An exception partway through leaves the later views
        // unbound, yet the inflated view is still returned.
        mView = inflater.inflate(R.layout.fragment_channel, container, false);
        try {
            // Runs first because it only needs mChannel. With the ID-only factory, mChannel is
            // null here and no permission work happens.
            checkLocationPermission();
            if (mChannelID == null) {
                mChannelID = mChannel.getChannel();
            }
            mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
            mBackground = (RelativeLayout) mView.findViewById(R.id.channel_background);
            mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);
            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
            mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
            mLoadingView = (TextView) mView.findViewById(R.id.loading_view);
            mNewItemView = (TextView) mView.findViewById(R.id.new_items);
            mButtonChat = (CircleImageView) mView.findViewById(R.id.button_chat);
            mButtonChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    post();
                }
            });
            // Declares that item changes do not change the RecyclerView's own size, so
            // RecyclerView can skip re-measuring itself when items change.
            mRecyclerView.setHasFixedSize(true);

            // This first listener shows or hides the action bar from the scroll delta and the top
            // of the first visible row. It stays in place until setUpRecyclerView replaces it.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!mPreventScrollListener) {
                        View view = recyclerView.getChildAt(0);
                        if (view != null) {
                            mActivity.showHideActionBar(dy, view.getTop());
                        }
                    }
                }
            });
            // The adapter receives the top-margin flag alongside the activity.
            mAdapter = new MessageAdapter(mActivity,mHasTopMargin);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            // Pull-to-refresh triggers a fetch. The indicator is turned off in setUpRecyclerView
            // or in the empty branch of createMessageList.
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getMessages(true);
                }
            });
            // With a top margin, the refresh indicator and the empty view's text are both moved
            // down by the margin from GNTDefaultSettings. The empty text also gets 20 px of left
            // padding.
            if(mHasTopMargin) {
                mRefreshLayout.setProgressViewOffset(true, 0, GNTDefaultSettings.getInstance().getTopMargin(mActivity));
                mEmptyView.setPadding(20, GNTDefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);

            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Refetches when the adapter holds no items or the shared new-message flag is set.
            // Otherwise only the visibility of the list, empty view and wheel is updated from the
            // items already loaded.
            if ((mAdapter != null && mAdapter.getItemCount() <= 0) || mNewMessage) {
                getMessages(false);
            }else{
                setUpRecyclerView();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The refresh flag does not change the request: both branches call pullChannel with the same
     * options, "includemessages" set to "true" and "colors" set to an empty string. Results arrive
     * in mChannelCallBack.
     */
    private void getMessages(boolean refresh) {
        try {
            final ArrayMap<String, String> options = new ArrayMap<>();
            options.put("includemessages", "true");
            options.put("colors", "");
            if (refresh) {
                mSDK.pullChannel(mChannelID, options, mChannelCallBack);
            } else {
                mSDK.pullChannel(mChannelID, options, mChannelCallBack);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A non-empty list replaces the adapter contents entirely. A null or empty list leaves the
     * current rows untouched and only sets the empty view and stops the indicators. For example, a
     * refresh that returns zero messages keeps the rows from the previous load on screen.
     */
    private void createMessageList(final ArrayList<Message> messages) {
        if(messages!=null && messages.size()>0) {
            mAdapter.clear();
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mAdapter.addAll(messages);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecoration());
            setUpRecyclerView();
        }else{
            // GNTRecyclerView is given the empty view here, which happens only in this branch.
            mRecyclerView.setEmptyView(mEmptyView);
            mLoadingWheel.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Chooses list or empty view from the adapter's item count. In both cases it hides the wheel,
     * stops the refresh indicator and rebuilds the scroll listeners.
     */
    private void setUpRecyclerView() {
        if(mAdapter.getItemCount()>0){
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
        }else{
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }
        mRefreshLayout.setRefreshing(false);
        setUpOnScrollListener();
    }

    private void setUpOnScrollListener() {
        // Clearing before adding keeps a single scroll listener even though this runs after every
        // load and on resumes that skip the fetch.
        mRecyclerView.clearOnScrollListeners();
        addParallaxScrolling();
    }

    @Override
    public void onBackPressed() {
        // Finishes the hosting activity before the base class handles the back press.
        mActivity.finish();
        super.onBackPressed();
    }

    /**
     * Same action bar logic as the listener in onCreateView, but it ignores mPreventScrollListener
     * and swallows any exception thrown while reading the first child.
     */
    public void addParallaxScrolling(){
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                try {
                    View view = recyclerView.getChildAt(0);
                    if (view != null) {
                        mActivity.showHideActionBar(dy, view.getTop());
                    }

                } catch (Exception e) {
                }
            }
        });
    }
    /**
     * Opens the message writer for this channel with null and an empty string as the remaining
     * arguments. Without an active session it reports NOT_LOGGED_IN instead.
     */
    private void post(){
        if (Session.getInstance() != null  && Session.getInstance().isSessionActive()) {
            WSFragmentActivity.launchMessageWriter(mActivity, mChannel,null,"");
        }else{
            mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "wsanongroupchat", mChannel);
        }
    }

    /**
     * Only sets the shared flag. The refetch happens at the next onResume of any instance.
     */
    public void updateChannel(boolean event_triggered) {
        mNewMessage = event_triggered;
    }

    /**
     * Runs only when the channel needs location, and it needs mChannel to be set first. Location
     * setup happens here only when the location permission is already granted. Otherwise it is
     * just requested.
     */
    private void checkLocationPermission(){
        // Does nothing unless a channel is set and its getLocation() returns true.
        if(mChannel != null && mChannel.getLocation()) {
            if (!GNTPermission.isPermissionGranted(mActivity, GNTPermission.LOCATION_PERMISSION)) {
                GNTPermission.requestPermission(mActivity, GNTPermission.LOCATION_PERMISSION);
            } else {
                GNTLocation.setupDeviceLocation(mActivity);
            }
        }
    }

    @Override
    public void setSDK(WorldShakingSDK SDK) {
        mSDK = SDK;
    }

    /**
     * Like the other setters, it is called by the factories before the view exists. onCreateView
     * reads the values it stores.
     */
    public  void setChannel(Channel channel) {
        mChannel = channel;
    }
    public  void setChannelID(String channel_id) {
        mChannelID = channel_id;
    }
    public void setHasTopMargin(boolean margin){
        mHasTopMargin = margin;
    }

    @Override
    public WorldShakingSDK getSDK() {
        return mSDK;
    }

    public boolean hasTopMargin(){
        return mHasTopMargin;
    }
}
