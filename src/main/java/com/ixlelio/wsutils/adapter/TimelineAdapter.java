/*
 * Shows a mixed timeline of TimelineObject items and picks a row layout for each item from its
 * type string. getItemViewType maps each item to POST, CONTENT or HEADER, reading content payloads
 * with Gson to tell headers apart. onCreateViewHolder builds the matching holder from those codes.
 * Holders receive the activity, the top-margin flag and the listener when they are created.
 * onViewRecycled forwards recycling to the holder so it can reset itself.
 */
package com.ixlelio.wsutils.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.viewholder.ContentViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.EmptyViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.HeaderViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.PostViewHolder;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.TimelineObject;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends GNTBaseRecyclerViewAdapter {

    private WSMainActivity mActivity;
    private boolean mHastTopMargin;
    private OnItemEventListener mItemClickListener;

    public static final int POST = 0;
    public static final int CONTENT = 1;
    public static final int HEADER = 2;

    public TimelineAdapter(WSMainActivity activity, boolean has_top_margin) {
        mObjects = new ArrayList<>();
        mActivity = activity;
        mHastTopMargin = has_top_margin;
    }

    @Override
    public GNTViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v;
        GNTViewHolder holder;
        // Posts and content rows share one layout. Any code outside the three constants, such as
        // the -1 from getItemViewType, yields an EmptyViewHolder over a blank View.
        switch (viewType) {
            case POST:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_item, parent, false);
                holder = new PostViewHolder(v, mActivity, mHastTopMargin, mItemClickListener);
                break;
            case CONTENT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_item, parent, false);
                holder = new ContentViewHolder(v, mActivity, mHastTopMargin, mItemClickListener);
                break;
            case HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
                holder = new HeaderViewHolder(v, mActivity, mHastTopMargin, mItemClickListener);
                break;
            default:
                holder = new EmptyViewHolder(new View(mActivity));
        }

        return holder;
    }

    @Override
    public void onViewRecycled(GNTViewHolder holder) {
        super.onViewRecycled(holder);
        // Lets each holder undo its per-item state before the view is bound to another item.
        holder.onViewRecycled();
    }

    @Override
    public ArrayList<Object> filterData(String constraint) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        TimelineObject timelineObject = (TimelineObject) mObjects.get(position);
        // A type string other than "post" or "content" falls through to -1.
        switch (timelineObject.getType()) {
            case "post":
                return POST;
            case "content":
                // The payload is parsed again on every call. A content item whose own type is
                // "header" becomes HEADER (2), any other type becomes CONTENT (1), and a null
                // content type throws.
                Content content = new Gson().fromJson(timelineObject.getObject(), Content.class);
                if(content.getType().equals("header")) {
                    return HEADER;
                } else {
                    return CONTENT;
                }
        }

        return -1;
    }

    @Override
    public TimelineObject get(int position) {
        return (TimelineObject) super.get(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<TimelineObject> getAll() {
        return (List<TimelineObject>) super.getAll();
    }

    /**
     * Holders created before this call keep the listener they were given.
     */
    public void setOnItemClickListener(OnItemEventListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
