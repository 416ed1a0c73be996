/*
 * Adapts a list of Content items into a grid of product cells. The constructor measures the
 * display once and divides its width and height by the row size. onCreateViewHolder then passes
 * those cell sizes, the margin settings and the click listener to each ProductGridViewHolder it
 * inflates. filterData searches the same item list without regard to case.
 */
package com.ixlelio.wsutils.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.viewholder.ProductGridViewHolder;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

public class ProductAdapter extends GNTBaseRecyclerViewAdapter {
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
        public void onActionClick(View view, int action_id, int position);
    }

    /**
     * This is passed into each holder when the holder is created, so set it before the list
     * creates holders; holders built earlier keep the value they were given.
     */
    private OnItemClickListener mItemClickListener;

    private WSMainActivity mActivity;
    private int mViewType;
    private int mWidth;
    private int mHeight;
    private int mTopMargin;
    private boolean mHasTopMargin = true;
    private  int mRowSize = 3;

    public static final int GRID_VIEW = 1;

    public ProductAdapter(WSMainActivity activity, int view_type, boolean has_top_margin) {
        mObjects = new ArrayList<>();
        mViewType = -1;
        mActivity = activity;
        mHasTopMargin = has_top_margin;
        mViewType = view_type;

        // Cell sizes must exist before any holder is made, because onCreateViewHolder passes
        // mWidth and mHeight to every holder.
        resizeViews(mRowSize);
    }

    @Override
    public GNTViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v;
        GNTViewHolder holder;
        // Every view type, known or not, gets the same grid layout and holder.
        switch (viewType) {
            case GRID_VIEW:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_list, parent, false);
                holder = new ProductGridViewHolder(v, mActivity, mWidth, mHeight, mHasTopMargin, mTopMargin, mItemClickListener);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_list, parent, false);
                holder = new ProductGridViewHolder(v, mActivity, mWidth, mHeight, mHasTopMargin, mTopMargin, mItemClickListener);
        }

        return holder;
    }

    private void resizeViews(int rowSize) {
        mRowSize = rowSize;

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // On a 1080x1920 display with rowSize 3, cells are 360 wide and 640 high; rowSize must not
        // be zero.
        mWidth = metrics.widthPixels/rowSize;
        mHeight = metrics.heightPixels/rowSize;
    }

    @Override
    public ArrayList<Object> filterData(String constraint) {
        // Both sides are lowercased, so "Tea" matches the title "Green TEA". An empty constraint
        // keeps every item, because contains("") is true.
        String filterString = constraint.toLowerCase();

        ArrayList<Object> list = mObjects;
        ArrayList<Object> nlist = new ArrayList<>();

        int count      = list.size();
        for (int i = 0; i < count; i++)
        {
            // Every item must be a Content whose title and subtitle are not null, or the cast or
            // toLowerCase throws.
            Content content = (Content) list.get(i);
            if (content.getTitle().toLowerCase().contains(filterString) || content.getSubtitle().toLowerCase().contains(filterString))
                nlist.add(content);
        }

        // Matches go into a new list, and mObjects is left unchanged.
        return nlist;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

}
