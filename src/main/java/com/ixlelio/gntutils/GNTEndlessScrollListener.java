package com.ixlelio.gntutils;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when a downward scroll brings the last visible item within VISIBLE_THRESHOLD
 * items of the end of the list, unless the list is being refreshed.
 */
public class GNTEndlessScrollListener extends RecyclerView.OnScrollListener {

    //region Variables
    private static final int VISIBLE_THRESHOLD = 3;
    private final LinearLayoutManager mLayoutManager;
    private final SwipeRefreshLayout mRefreshLayout;
    //endregion

    //region Constructors
    public GNTEndlessScrollListener(LinearLayoutManager layoutManager, SwipeRefreshLayout refreshLayout) {
        mLayoutManager = layoutManager;
        mRefreshLayout = refreshLayout;
    }
    //endregion

    //region Methods
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0 || (mRefreshLayout != null && mRefreshLayout.isRefreshing())) {
            return;
        }
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();
        if (lastVisible != RecyclerView.NO_POSITION
                && lastVisible >= mLayoutManager.getItemCount() - 1 - VISIBLE_THRESHOLD) {
            onLoadMore();
        }
    }

    /**
     * Subclasses load the next page here; they guard against overlapping loads themselves.
     */
    public void onLoadMore() {
    }
    //endregion
}
