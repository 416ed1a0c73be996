/*
 * Tests GNTEndlessScrollListener on a real RecyclerView that Robolectric lays out: 30 rows of 100
 * px in a list 1000 px tall, so the content is 3000 px and at most 2000 px of scrolling is
 * possible. The listener's onLoadMore is wrapped to count its calls in mLoads, which each test
 * checks after scrolling. One test checks that only a downward scroll reaching the end loads once.
 * The other checks that nothing loads while the SwipeRefreshLayout is refreshing.
 */
package com.ixlelio.gntutils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GNTEndlessScrollListenerTest {

    private RecyclerView mList;
    private SwipeRefreshLayout mRefresh;
    private int mLoads;

    @Before
    public void setUp() {
        final Context context = RuntimeEnvironment.getApplication();
        mList = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(context);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        // Measuring and laying out at 400 by 1000 gives the list a real size, so ten rows show and
        // scrollBy has rows to move.
        mList.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 400, 1000);
        mRefresh = new SwipeRefreshLayout(context);
        mList.addOnScrollListener(new GNTEndlessScrollListener(layoutManager, mRefresh) {
            @Override
            public void onLoadMore() {
                // The base onLoadMore still runs first, so the count only adds to its behaviour.
                super.onLoadMore();
                mLoads++;
            }
        });
    }

    @Test
    public void loadsMoreWhenScrollingDownNearTheEndOnly() {
        // After 500 px rows 5 to 14 show, still well short of row 29.
        mList.scrollBy(0, 500);
        assertEquals(0, mLoads);
        // Another 1500 px reaches the 2000 px limit, with rows 20 to 29 showing, which must
        // trigger exactly one load.
        mList.scrollBy(0, 1500);
        assertEquals(1, mLoads);
        // An upward scroll gets a negative dy and must not load, although the end is still close.
        mList.scrollBy(0, -100);
        assertEquals(1, mLoads);
    }

    @Test
    public void doesNotLoadMoreWhileTheListRefreshes() {
        mRefresh.setRefreshing(true);
        // This scroll would reach the bottom, but the refreshing layout must block the load.
        mList.scrollBy(0, 2000);
        assertEquals(0, mLoads);
    }
}
