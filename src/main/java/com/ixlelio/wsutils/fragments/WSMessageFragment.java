/*
 * Shows one channel message and its replies in a pull-to-refresh list, and lets a signed-in user
 * write a reply, vote on an entry or flag it. newInstance stores the SDK, channel and message key
 * in fields, and onCreateView wires the views and the adapter. Each onResume and each swipe
 * refresh calls getMessages, whose callback createMessageList rebuilds the adapter with the
 * message at index 0 and the replies after it. setUpRecyclerView then sets what is visible and
 * installs the parallax scroll listener. Row actions need an active Session: the header Message
 * goes to handleHeaderAction, Reply rows go to voteUp, voteDown or notifyReply, and without a
 * session the fragment reports RESULT_LOGIN to its activity.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.permissions.GNTPermission;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.ReplyAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.MessageReplies;
import com.ixlelio.wsutils.objects.Reply;
import com.ixlelio.wsutils.session.Session;
import com.pnikosis.materialishprogress.ProgressWheel;

public class WSMessageFragment extends WSFragment {

    /**
     * Passed as the sender tag to onFragmentActionCallback when the reply button finds no active
     * session.
     */
    public static final String TAG = "WSMessageFragment";

    /**
     * Action code sent to the hosting activity whenever a click needs a signed-in session and none
     * is active.
     */
    public static final int RESULT_LOGIN = 1;

    private TextView mLoadingView, mNewItemView, mEmptyView;

    private GNTButton mButtonResponse;

    /**
     * Read only by the scroll listener added in onCreateView; when true, that listener leaves the
     * action bar alone.
     */
    protected boolean mPreventScrollListener = false;

    private RelativeLayout mBackground;

    private ReplyAdapter mAdapter;

    private ProgressWheel mLoadingWheel;

    private WorldShakingSDK mSDK;

    /**
     * mMessageModus is set when the reply writer is launched, so the next list rebuild scrolls
     * toward the end once and then clears it.
     */
    private boolean mHasTopMargin, mMessageModus = false;

    private Channel mChannel;

    /**
     * mChannelID comes from channel.getChannel() in newInstance; together with mMessageKey it
     * selects what pullMessage loads.
     */
    private String mChannelID, mMessageKey;

    /**
     * Declared with the raw callback type; success forwards to createMessageList, which also
     * handles null, while errors are only printed and leave the current list as it is.
     */
    private GNTRequestUtils.GNTRequestCallback mReplyCallBack = new GNTRequestUtils.GNTRequestCallback<MessageReplies>() {
        @Override
        public void onSuccess(MessageReplies messages) {
            createMessageList(messages);
        }

        @Override
        public void onError(Throwable error) {
            error.printStackTrace();
        }
    };

    private int mDisplayType;

    /**
     * Header message handed to the adapter and the reply writer; if setMessage was never called it
     * is taken from adapter index 0 after the first load.
     */
    private Message mMessage;

    private View mView;

    private SwipeRefreshLayout mRefreshLayout;

    private GNTRecyclerView mRecyclerView;

    /**
     * The channel must be non-null, since getChannel() is called on it before anything is stored.
     */
    public static WSMessageFragment newInstance(WorldShakingSDK sdk, Channel channel, String messageKey, boolean hasTopMargin) {
        WSMessageFragment fragment = new WSMessageFragment();
        fragment.setSDK(sdk);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setChannelID(channel.getChannel());
        fragment.setChannel(channel);
        fragment.setMessageKey(messageKey);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All setup below runs in one try block, so any exception is printed and the partly wired
        // view is still returned.
        mView = inflater.inflate(R.layout.fragment_message, container, false);
        try {
            // Relies on mChannel already being set by newInstance or setChannel; with no channel,
            // no permission is requested.
            checkLocationPermission();
            mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
            mBackground = (RelativeLayout) mView.findViewById(R.id.channel_background);
            mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);
            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
            mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
            mLoadingView = (TextView) mView.findViewById(R.id.loading_view);
            mNewItemView = (TextView) mView.findViewById(R.id.new_items);
            mButtonResponse = (GNTButton) mView.findViewById(R.id.button_chat);

            Drawable button_drawable = mActivity.getResources().getDrawable(R.drawable.button_background_dark);
            mButtonResponse.setBackground(button_drawable);

            mButtonResponse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writing needs both a Session instance and an active session; otherwise the
                    // activity is asked to handle login for this channel.
                    if (Session.getInstance() != null && Session.getInstance().isSessionActive()) {
                        WSFragmentActivity.launchMessageWriter(mActivity, mChannel, mMessage, mMessageKey);
                        // Set after launching the writer, so when the fragment resumes,
                        // getMessages reloads and createMessageList scrolls toward the new end of
                        // the list.
                        mMessageModus = true;
                    } else {
                        mActivity.onFragmentActionCallback(RESULT_LOGIN, TAG, mChannel);
                    }
                }
            });

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!mPreventScrollListener) {
                        View view = recyclerView.getChildAt(0);
                        if (view != null) {
                            // Hands the scroll delta and the top of the first attached child to
                            // the activity, which decides whether to show or hide its action bar.
                            mActivity.showHideActionBar(dy, view.getTop());
                        }
                    }
                }
            });

            // The adapter gets mMessage as it is at this moment, which is null unless setMessage
            // was called before the view was created.
            mAdapter = new ReplyAdapter(mActivity, mHasTopMargin, mMessage);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

            // A swipe reloads through getMessages; the spinner is stopped in setUpRecyclerView
            // once a non-null result has been rendered.
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getMessages();
                }
            });

            // With a top margin, both the refresh spinner and the empty view are pushed down by
            // the margin that GNTDefaultSettings reports for this activity.
            if (mHasTopMargin) {
                mRefreshLayout.setProgressViewOffset(true, 0, GNTDefaultSettings.getInstance().getTopMargin(mActivity));
                mEmptyView.setPadding(20, GNTDefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads on every resume, so coming back from the reply writer shows fresh replies;
            // setUpRecyclerView is used only when no adapter was built.
            if (mAdapter != null) {
                getMessages();
            } else {
                setUpRecyclerView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getMessages() {
        try {
            // The "includemessages" option is sent as the string "true" with the channel id and
            // message key.
            ArrayMap<String, String> options = new ArrayMap<>();
            options.put("includemessages", "true");
            mSDK.pullMessage(options,mChannelID, mMessageKey, mReplyCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result only hands the empty view to the recycler view; the list, the spinner and the
     * visibility set earlier are left as they were.
     */
    private void createMessageList(MessageReplies messages) {
        if (messages != null) {
            // The adapter is cleared and refilled on every load: with three replies it ends up
            // holding four items, the message at 0 and the replies at 1 to 3.
            mAdapter.clear();
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mAdapter.add(0, messages.getMessage());
            mAdapter.addAll(messages.getReplies());
            mAdapter.notifyDataSetChanged();
            // mMessage is filled only once, so later reloads never replace a header message that
            // is already known.
            if (mMessage == null) {
                try {
                    // If index 0 is missing, the exception is printed and mMessage stays null.
                    mMessage = (Message) mAdapter.get(0);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            mEmptyView.setBackgroundColor(Color.BLACK);

            // The scroll target is the adapter's current item count, which moves the list toward
            // its end after the user returns from writing.
            if (mMessageModus) {
                mRecyclerView.smoothScrollToPosition(mAdapter.getAll().size());
                mMessageModus = false;
            }
            setUpRecyclerView();
        } else {
            mRecyclerView.setEmptyView(mEmptyView);
        }
    }

    private void setUpRecyclerView() {
        // The item count, which includes the header message, decides between showing the list and
        // showing the empty view; the loading wheel is hidden either way.
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }
        mRefreshLayout.setRefreshing(false);
        // Run after each successful load, so the scroll listeners are rebuilt each time rather
        // than piling up.
        setUpOnScrollListener();
    }

    //Item Click listener
    private ReplyAdapter.OnItemClickListener mItemClickListener = new ReplyAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            // Only Message rows are read here; only the "TXT" type is matched, and it takes no
            // action.
            if (!(mAdapter.get(position) instanceof Message)) return;
            Message message = (Message) mAdapter.get(position);
            switch (message.getType()) {
                case "TXT":

                    break;
            }
        }

        @Override
        public void onActionClick(View v, int action, final int position) {
            // With no active session, the activity gets RESULT_LOGIN with an empty tag and a null
            // channel, unlike the reply button, which sends TAG and the channel.
            if (Session.getInstance() != null && Session.getInstance().isSessionActive()) {
                // Only the header is a Message; every other row is cast to Reply, and action
                // values other than 0, 1 and 2 do nothing.
                if (mAdapter.get(position) instanceof Message) {
                    final Message message = (Message) mAdapter.get(position);
                    handleHeaderAction(message, action,position);
                } else {
                    final Reply reply = (Reply) mAdapter.get(position);
                    // 0 = vote up, 1 = vote down, 2 = flag
                    switch (action) {
                        case 0:
                            voteUp(reply, position);
                            break;
                        case 1:
                            voteDown(reply, position);
                            break;
                        case 2:
                            notifyReply(reply);
                            break;
                    }
                }
            } else {
                mActivity.onFragmentActionCallback(RESULT_LOGIN ,"",null);
            }
        }
    };

    /**
     * Action 0 votes up, 1 votes down, 2 opens the flag dialog; any other value is ignored.
     */
    private void handleHeaderAction(final Message message, int action, final int position) {
        // 0 = vote up, 1 = vote down, 2 = flag
        switch (action) {

            case 0:
                // On success, the item at the same adapter position is changed in memory, with its
                // count updated and its vote set to 1, and then the whole list is redrawn.
                message.voteUp(mSDK, new WorldShakingSDK.InteractionCallback() {
                    @Override
                    public void onSuccess(Interaction interaction) {
                        ((Message) mAdapter.get(position)).voteUp();
                        ((Message) mAdapter.get(position)).setVote(1);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }
                });
                break;
            case 1:
                // Mirrors the up-vote path, with the vote set to -1.
                message.voteDown(mSDK, new WorldShakingSDK.InteractionCallback() {
                    @Override
                    public void onSuccess(Interaction interaction) {
                        ((Message) mAdapter.get(position)).voteDown();
                        ((Message) mAdapter.get(position)).setVote(-1);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }
                });
                break;
            case 2:
                // The flag request runs only after the positive button; its second argument is an
                // empty string, and the result is shown as a short toast.
                AlertDialog dialog = GNTDialogUtils.createYesNoDialogWithInput(mActivity, mActivity.getString(R.string.cancel), mActivity.getString(R.string.yes), mActivity.getString(R.string.notify_message), new GNTDialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        dialog.dismiss();
                        message.flagMessage(mSDK, "", new GNTRequestUtils.GNTRequestCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                GNTLog.d(response);
                                // Any response text that contains "error" counts as a failed flag;
                                // all other text counts as success.
                                if (!response.contains("error")) {
                                    Toast.makeText(mActivity.getBaseContext(), mActivity.getString(R.string.flag_send_ok), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity.getBaseContext(), mActivity.getString(R.string.flag_send_error), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                Toast.makeText(mActivity.getBaseContext(), mActivity.getString(R.string.flag_send_error), Toast.LENGTH_SHORT).show();
                                error.printStackTrace();
                            }
                        });

                    }

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

                break;
        }
    }

    private void setUpOnScrollListener() {
        // Removes every scroll listener, the one from onCreateView included, before adding the
        // parallax one, so exactly one listener remains after each setup.
        mRecyclerView.clearOnScrollListeners();
        addParallaxScrolling();
    }

    /**
     * On success the Reply at the given adapter position takes the new count and a vote of 1, and
     * the list is redrawn; failures are only printed.
     */
    private void voteUp(final Reply reply , final int position) {
        reply.voteUp(mSDK, new WorldShakingSDK.InteractionCallback() {
            @Override
            public void onSuccess(Interaction interaction) {
                ((Reply) mAdapter.get(position)).voteUp();
                ((Reply) mAdapter.get(position)).setVote(1);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Same flow as voteUp, with the vote set to -1.
     */
    private void voteDown(final Reply reply, final int position) {
        reply.voteDown(mSDK, new WorldShakingSDK.InteractionCallback() {
            @Override
            public void onSuccess(Interaction interaction) {
                ((Reply) mAdapter.get(position)).voteDown();
                ((Reply) mAdapter.get(position)).setVote(-1);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Same confirm-then-flag flow as the header message, with the same toasts for success and
     * failure.
     */
    private void notifyReply(final Reply reply) {
        AlertDialog dialog = GNTDialogUtils.createYesNoDialogWithInput(mActivity, mActivity.getString(R.string.cancel), mActivity.getString(R.string.yes), mActivity.getString(R.string.notify_message), new GNTDialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
                reply.flagMessage(mSDK, "", new GNTRequestUtils.GNTRequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        GNTLog.d(response);
                        if (!response.contains("error")) {
                            Toast.makeText(mActivity.getBaseContext(), mActivity.getString(R.string.flag_send_ok), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity.getBaseContext(), mActivity.getString(R.string.flag_send_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        Toast.makeText(mActivity.getBaseContext(), mActivity.getString(R.string.flag_send_error), Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                });

            }

            @Override
            public void onNegativeClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * This listener does not check mPreventScrollListener, and any exception it hits while moving
     * the action bar is dropped without a trace.
     */
    public void addParallaxScrolling() {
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
     * Asks for the permission only when the channel has location enabled.
     */
    private void checkLocationPermission() {
        if (mChannel != null && mChannel.getLocation()) {
            GNTPermission.requestPermission(mActivity, GNTPermission.LOCATION_PERMISSION);
        }
    }

    @Override
    public void setSDK(WorldShakingSDK mSDK) {
        this.mSDK = mSDK;
    }

    public void setHasTopMargin(boolean mHasTopMargin) {
        this.mHasTopMargin = mHasTopMargin;
    }

    /**
     * Takes effect only while the listener added in onCreateView is still attached, since
     * setUpOnScrollListener replaces it.
     */
    public void setPreventScrollListener(boolean preventScrollListener) {
        this.mPreventScrollListener = preventScrollListener;
    }

    public void setDisplayType(int type) {
        this.mDisplayType = type;
    }

    public void setChannel(Channel channel) {
        this.mChannel = channel;
    }

    public void setChannelID(String channelID) {
        this.mChannelID = channelID;
    }

    /**
     * Calling this before the view is created gives the adapter its header message up front;
     * without it, mMessage is filled from the first load.
     */
    public void setMessage(Message message) {
        this.mMessage = message;
    }

    public void setMessageKey(String mMessageKey) {
        this.mMessageKey = mMessageKey;
    }

    @Override
    public WorldShakingSDK getSDK() {
        return this.mSDK;
    }

    public boolean hasTopMargin() {
        return this.mHasTopMargin;
    }

    public int getDisplayType() {
        return this.mDisplayType;
    }
}
