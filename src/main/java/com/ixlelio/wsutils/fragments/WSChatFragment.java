/*
 * Shows and posts the messages of one channel. The channel comes from newInstance, from a given
 * chat Content's text, or is found on first load by reading the Content for mContentID. Messages
 * are reloaded on every resume and after each message sent, replacing the adapter's contents.
 * Sending, voting and flagging first pass through isLoggedIn.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTDialogUtils;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.MessageAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.session.Session;

import java.util.ArrayList;

/**
 * A chat: the messages of a channel with a field to write one. The channel is given, or it is the
 * text of a chat Content (given or loaded by id). Writing, voting and flagging need a session;
 * without one the activity is asked to log in.
 */
public class WSChatFragment extends WSFragment {
    /**
     * This origin tag is passed both to getContent and to the activity's not-logged-in callback.
     */
    private static final String ORIGIN = "wschat";
    /**
     * Stays null until known. loadMessages checks it to decide between reading messages and first
     * resolving the content.
     */
    private String mChannel;
    private String mContentID;
    /**
     * Null when the fragment was created from an id and the content has not loaded yet; it is
     * still passed to the login request in that case.
     */
    private Content mContent;
    private boolean mHasTopMargin = false;
    private MessageAdapter mAdapter;
    private TextView mEmptyView;
    private EditText mWriteMessage;

    /**
     * All message loads share this callback. The isAdded check matters because an answer can
     * arrive after the fragment is detached, when the adapter and views must not be touched.
     */
    private final GNTRequestUtils.GNTRequestCallback<ArrayList<Message>> mMessagesCallback = new GNTRequestUtils.GNTRequestCallback<ArrayList<Message>>() {
        @Override
        public void onSuccess(ArrayList<Message> messages) {
            if (isAdded()) {
                mAdapter.clear();
                mAdapter.addAll(messages);
                // The empty view is shown only when the channel returned zero messages.
                mEmptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onError(Throwable error) {
            error.printStackTrace();
        }
    };

    /**
     * @param isContent whether id is a content id (else a channel id)
     */
    public static WSChatFragment newInstance(WorldShakingSDK sdk, String id, boolean isContent, boolean has_top_margin) {
        WSChatFragment fragment = new WSChatFragment();
        fragment.setSDK(sdk);
        // Exactly one of mContentID or mChannel is set here.
        if (isContent) {
            fragment.mContentID = id;
        } else {
            fragment.mChannel = id;
        }
        fragment.mHasTopMargin = has_top_margin;
        return fragment;
    }

    public static WSChatFragment newInstance(WorldShakingSDK sdk, Content content, boolean has_top_margin) {
        // The content's text serves as the channel id, so this overload never needs to load the
        // content.
        WSChatFragment fragment = newInstance(sdk, content.getContent(), false, has_top_margin);
        fragment.mContent = content;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mWriteMessage = (EditText) view.findViewById(R.id.write_message);
        view.findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // A new adapter is made with each view; onResume then fills it.
        mAdapter = new MessageAdapter(mActivity, mHasTopMargin);
        mAdapter.setOnItemClickListener(mItemClickListener);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        list.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume brings in messages written while the fragment was away.
        loadMessages();
    }

    private void loadMessages() {
        ArrayMap<String, String> options = new ArrayMap<>();
        // Example: the first resume with only a content id goes getContent, then sets mChannel,
        // then calls loadMessages again, which now takes this branch.
        if (mChannel != null) {
            options.put("channel", mChannel);
            mSDK.getChatMessages(options, mMessagesCallback);
            return;
        }
        options.put("id", mContentID);
        mSDK.getContent(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
            @Override
            public void onSuccess(Content content) {
                // Keeping the loaded content also gives later login requests something to pass
                // instead of null.
                mContent = content;
                mChannel = content.getContent();
                loadMessages();
            }

            @Override
            public void onError(Throwable error) {
                // On error no channel is set, so the next resume tries the content again.
                error.printStackTrace();
            }
        }, ORIGIN);
    }

    private boolean isLoggedIn() {
        if (Session.getInstance() != null && Session.getInstance().isSessionActive()) {
            return true;
        }
        // isLoggedIn has a side effect: it asks the activity to log in before returning false.
        mActivity.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, ORIGIN, mContent);
        return false;
    }

    private void send() {
        String text = mWriteMessage.getText().toString().trim();
        // Blank or whitespace-only text is refused before the session check, so an empty message
        // never triggers a login prompt.
        if (text.isEmpty()) {
            Toast.makeText(mActivity, getString(R.string.message_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isLoggedIn()) {
            return;
        }
        int color = GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color();
        // Masking drops the alpha byte before formatting as six hex digits, e.g. 0xFF3366CC
        // becomes "#3366CC".
        mSDK.sendMessage(mChannel, String.format("#%06X", 0xFFFFFF & color), text, "", new GNTRequestUtils.GNTRequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Failure is read from the body: any response containing "error" counts as failed,
                // and the typed text is kept for another try.
                if (response.contains("error")) {
                    Toast.makeText(mActivity, getString(R.string.message_send_failure), Toast.LENGTH_SHORT).show();
                } else {
                    // The field is cleared only on success, then the list reloads to show the new
                    // message.
                    mWriteMessage.setText("");
                    loadMessages();
                }
            }

            @Override
            public void onError(Throwable error) {
                Toast.makeText(mActivity, getString(R.string.message_send_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private final MessageAdapter.OnItemClickListener mItemClickListener = new MessageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // a chat message has no thread of its own
        }

        @Override
        public void onActionClick(View v, final int action, final int position) {
            // The session is checked before the message is read, so no lookup happens without a
            // session.
            if (!isLoggedIn()) {
                return;
            }
            final Message message = mAdapter.get(position);
            // Action 2 flags the message, action 0 votes up and any other value votes down.
            if (action == 2) {
                flag(message);
                return;
            }
            // Local counts change only after the server confirms the vote, and then only that row
            // is redrawn.
            WorldShakingSDK.InteractionCallback callback = new WorldShakingSDK.InteractionCallback() {
                @Override
                public void onSuccess(Interaction interaction) {
                    if (action == 0) {
                        message.voteUp();
                    } else {
                        message.voteDown();
                    }
                    // The vote is recorded as 1 for action 0 and -1 for every other voting action.
                    message.setVote(action == 0 ? 1 : -1);
                    mAdapter.notifyItemChanged(position);
                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                }
            };
            if (action == 0) {
                message.voteUp(mSDK, callback);
            } else {
                message.voteDown(mSDK, callback);
            }
        }
    };

    private void flag(final Message message) {
        // Flagging asks for confirmation first; cancelling sends nothing.
        AlertDialog dialog = GNTDialogUtils.createYesNoDialog(mActivity, getString(R.string.yes), getString(R.string.cancel), getString(R.string.notify_message), new GNTDialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                dialog.dismiss();
                message.flagMessage(mSDK, "", new GNTRequestUtils.GNTRequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // As with sending, the response body decides the toast: any body
                        // containing "error" reports failure.
                        Toast.makeText(mActivity, getString(response.contains("error") ? R.string.flag_send_error : R.string.flag_send_ok), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Toast.makeText(mActivity, getString(R.string.flag_send_error), Toast.LENGTH_SHORT).show();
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
}
