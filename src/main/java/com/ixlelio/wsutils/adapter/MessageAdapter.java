/*
 * Turns the adapter's stored items, each taken to be a Message, into RecyclerView rows.
 * getItemViewType reads each message's type to pick a view type, and onCreateViewHolder inflates
 * the layout and holder for that type. Recycling is handed on to the holder itself. The activity,
 * the top-margin flag and the current click listener are passed into each holder when it is built,
 * so holders created earlier keep whatever listener was set at that time.
 */
package com.ixlelio.wsutils.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.viewholder.MessageImageViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.MessageViewHolder;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Message;

import java.util.ArrayList;

/**
 * Lists the Messages of a channel: picture messages as image rows, all others as text rows.
 */
public class MessageAdapter extends GNTBaseRecyclerViewAdapter {

    /**
     * These are the view type ids that getItemViewType returns and onCreateViewHolder compares
     * against; only PICTURE is tested for directly.
     */
    public static final int TEXT = 0;
    public static final int PICTURE = 1;

    private WSMainActivity mActivity;
    private boolean mHasTopMargin;
    /**
     * This stays null until setOnItemClickListener is called, and holders built before then
     * receive null.
     */
    private OnItemClickListener mItemClickListener;

    /**
     * Actions: 0 vote up, 1 vote down, 2 flag.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void onActionClick(View v, int action, int position);
    }

    public MessageAdapter(WSMainActivity activity, boolean has_top_margin) {
        mActivity = activity;
        mHasTopMargin = has_top_margin;
    }

    @Override
    public GNTViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        GNTViewHolder holder;
        // Any view type other than PICTURE, TEXT included, falls through to the text layout and a
        // MessageViewHolder.
        if (viewType == PICTURE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_image_item, parent, false);
            holder = new MessageImageViewHolder(v, mActivity, mHasTopMargin, mItemClickListener);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
            holder = new MessageViewHolder(v, mActivity, mHasTopMargin, mItemClickListener);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Calling equals on the constant means a message whose type is null yields TEXT rather
        // than throwing a NullPointerException.
        return Message.TYPE_PIC.equals(get(position).getType()) ? PICTURE : TEXT;
    }

    @Override
    public void onViewRecycled(GNTViewHolder holder) {
        super.onViewRecycled(holder);
        // The base class handles the recycle first, and then the holder clears its own per-row
        // state.
        holder.onViewRecycled();
    }

    @Override
    public Message get(int position) {
        // Every item in the list must be a Message, because anything else makes this cast throw a
        // ClassCastException.
        return (Message) super.get(position);
    }

    /**
     * No screen searches this list, so it is not filtered (null keeps the list as it is).
     */
    @Override
    public ArrayList<Object> filterData(String constraint) {
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // The field is only read in onCreateViewHolder, so the new listener reaches rows created
        // from now on and not holders that already exist.
        mItemClickListener = listener;
    }
}
