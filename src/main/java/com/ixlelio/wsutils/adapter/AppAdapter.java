/*
 * Builds RecyclerView rows for App objects as either a wide list row or a slide item, and filters
 * them by display name. The adapter has one layout for all rows. The constructor stores a type
 * code, getItemViewType reports it for every position, and onCreateViewHolder turns it into a
 * holder that gets the activity, the top-margin flag and the click listener.
 */
package com.ixlelio.wsutils.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.viewholder.AppEntryViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.AppSlideEntryViewHolder;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.App;

import java.util.ArrayList;

public class AppAdapter extends GNTBaseRecyclerViewAdapter {

    /**
     * These are layout codes for mViewType. getItemViewType never returns 0, so VERTICAL reaches
     * the default case, which inflates the same wide row.
     */
    public final static int VERTICAL = 0;
    public final static int HORIZONTAL = 1;

    private WSMainActivity mActivity;
    private int mWidth;
    private int mHeight;
    private boolean mHasTopMargin;

    private OnItemClickListener mItemClickListener;

    /**
     * The number of items per row; only the HORIZONTAL slide holder gets it.
     */
    private int mRowItems = 1;
    /**
     * -1 means no type was given (first constructor), which shows every app as a wide row.
     */
    private int mViewType = -1;

    public interface OnItemClickListener {
        void onItemClick(View view, App app);
    }

    public AppAdapter(WSMainActivity activity, boolean has_top_margin, OnItemClickListener listener)
            throws Exception {

        mActivity = activity;
        mHasTopMargin = has_top_margin;
        mItemClickListener = listener;
    }

    public AppAdapter(WSMainActivity activity, boolean has_top_margin, OnItemClickListener listener,
                      int type) throws Exception {

        mActivity = activity;
        mHasTopMargin = has_top_margin;
        mItemClickListener = listener;
        mViewType = type;
    }

    public AppAdapter(WSMainActivity activity, boolean has_top_margin, OnItemClickListener listener,
                      int type, int row_items) throws Exception {

        mActivity = activity;
        mHasTopMargin = has_top_margin;
        mItemClickListener = listener;
        mViewType = type;
        mRowItems = row_items;
    }

    @Override
    public GNTViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        GNTViewHolder holder;

        switch (viewType) {

            case VERTICAL:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item_wide, parent, false);
                holder = new AppEntryViewHolder(v, mActivity, mHasTopMargin, mItemClickListener);
                break;

            case HORIZONTAL:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_slide_item, parent, false);
                holder = new AppSlideEntryViewHolder(v, mActivity, mHasTopMargin, mItemClickListener, mRowItems);
                break;

            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item_wide, parent, false);
                holder = new AppEntryViewHolder(v, mActivity, mHasTopMargin, mItemClickListener);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // Only positive codes pass through, so HORIZONTAL gives 1 while VERTICAL and -1 both give
        // -1. The position is ignored.
        return mViewType > 0 ? mViewType : -1;
    }

    @Override
    public void onViewRecycled(GNTViewHolder holder) {

        super.onViewRecycled(holder);

        // The base class handles the holder first, then the holder's own recycle callback runs.
        holder.onViewRecycled();
    }

    @Override
    public ArrayList<Object> filterData(String input) {

        // Both sides are lowercased with the default locale, so "map" keeps an app named "City
        // Map". An empty input keeps every app, and a null input throws NullPointerException.
        final String filterString = input.toLowerCase();

        final ArrayList<Object> list = mObjects;
        int count = list.size();
        final ArrayList<Object> nlist = new ArrayList<>(count);
        App app;
        for (int i = 0; i < count; i++) {
            // Each element of mObjects must be an App, or this cast throws ClassCastException.
            app = (App) list.get(i);
            if (app.getDisplay_name().toLowerCase().contains(filterString)) {
                nlist.add(app);
            }
        }

        return nlist;
    }
}
