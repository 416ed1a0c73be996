package com.ixlelio.wsutils.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.viewholder.ReplyHeaderViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ReplyViewHolder;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Message;

import java.util.ArrayList;

/**
 * Shows a message thread: the Message as header row, followed by its Replies.
 */
public class ReplyAdapter extends GNTBaseRecyclerViewAdapter {

    public static final int HEADER = 0;
    public static final int REPLY = 1;

    private WSMainActivity mActivity;
    private boolean mHasTopMargin;
    private Message mMessage;
    private OnItemClickListener mItemClickListener;

    /**
     * Only the header row sends onItemClick. Actions: 0 vote up, 1 vote down, 2 flag.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void onActionClick(View v, int action, int position);
    }

    /**
     * The message may still be null here; the header item added later stands in for it.
     */
    public ReplyAdapter(WSMainActivity activity, boolean has_top_margin, Message message) {
        mActivity = activity;
        mHasTopMargin = has_top_margin;
        mMessage = message;
    }

    @Override
    public GNTViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        GNTViewHolder holder;
        if (viewType == HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_header_item, parent, false);
            holder = new ReplyHeaderViewHolder(v, mActivity, mHasTopMargin, mItemClickListener);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
            holder = new ReplyViewHolder(v, mActivity, mHasTopMargin, mItemClickListener, getMessageColor());
        }
        return holder;
    }

    private String getMessageColor() {
        Message message = get(0) instanceof Message ? (Message) get(0) : mMessage;
        return message != null ? message.getColor() : null;
    }

    @Override
    public int getItemViewType(int position) {
        return mObjects.get(position) instanceof Message ? HEADER : REPLY;
    }

    @Override
    public void onViewRecycled(GNTViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onViewRecycled();
    }

    /**
     * The thread is not filtered: the header message has to stay at index 0.
     */
    @Override
    public ArrayList<Object> filterData(String constraint) {
        return null;
    }

    /**
     * Holders capture the listener at creation, so set it before they are built.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
