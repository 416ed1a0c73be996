/*
 * Binds each Channel into a channel_list_item row: its title, with the background painted in the
 * channel's first colour. The default style's primary colour is used when that colour is missing
 * or cannot be parsed. The click listener is optional and is set after construction through
 * setOnItemClickListener. Rows only ever send onItemClick with their position.
 */
package com.ixlelio.wsutils.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Channel;

import java.util.ArrayList;

/**
 * Lists the Channels of an anonymous group chat, each row in the channel's first colour.
 */
public class ChannelAdapter extends GNTBaseRecyclerViewAdapter {

    private WSMainActivity mActivity;
    private boolean mHasTopMargin;
    /**
     * May stay null; the click handler checks it on every click and drops the click when it is
     * unset.
     */
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        /**
         * Declared for callers, but no row of this adapter calls it.
         */
        void onActionClick(View view, int action, int position);
    }

    public ChannelAdapter(WSMainActivity activity, boolean has_top_margin) {
        mActivity = activity;
        mHasTopMargin = has_top_margin;
    }

    @Override
    public GNTViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_item, parent, false);
        return new ChannelViewHolder(v);
    }

    /**
     * No screen searches this list, so it is not filtered (null keeps the list as it is).
     */
    @Override
    public ArrayList<Object> filterData(String constraint) {
        return null;
    }

    /**
     * Holders capture nothing, so the listener may be set at any time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public class ChannelViewHolder extends GNTViewHolder {
        private TextView mTitle;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
        }

        @Override
        public void onBindViewHolder(Object object, final int position) {
            final Channel channel = (Channel) object;
            try {
                GNTBaseUtils.setText(mTitle, channel.getTitle());
                int color;
                try {
                    // Throws when getColors is null or empty, or when the first entry is not a
                    // string Color.parseColor accepts; for example "#3F51B5" parses and an empty
                    // list throws.
                    color = Color.parseColor(channel.getColors().get(0));
                } catch (Exception e) {
                    // Any of those failures lands here, so the row always gets a background and
                    // never keeps the one a recycled view last had.
                    color = GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color();
                }
                itemView.setBackgroundColor(color);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field is read at click time, not captured at bind, so a listener set
                        // after binding still receives clicks from rows already on screen.
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(view, position);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Outside the try, so the margin and tag are applied even when binding threw.
            GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
            itemView.setTag(this);
        }

        @Override
        public void onViewRecycled() {

        }
    }
}
