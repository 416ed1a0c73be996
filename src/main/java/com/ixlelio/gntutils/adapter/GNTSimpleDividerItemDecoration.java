/*
 * getItemOffsets reserves a gap below each row except the last, and onDraw fills that gap with a
 * rectangle across the padded width. Both take their size from getHeight, so the reserved space
 * and the painted line always match. The height is set in dp and converted with the display
 * density.
 */
package com.ixlelio.gntutils.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixlelio.gntutils.GNTDefaultSettings;

/**
 * Draws a line in the settings' divider colour below every row but the last.
 */
public class GNTSimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final float mHeightDp;
    private final Paint mPaint = new Paint();

    public GNTSimpleDividerItemDecoration() {
        this(1f);
    }

    protected GNTSimpleDividerItemDecoration(float height_dp) {
        mHeightDp = height_dp;
    }

    private int getHeight(RecyclerView parent) {
        // For example, 1 dp at density 2.75 gives round(2.75) = 3 px; the floor of 1 px keeps a
        // very small dp value visible.
        return Math.max(1, Math.round(mHeightDp * parent.getResources().getDisplayMetrics().density));
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the adapter position with the state's item count, so the item that is last in
        // the data loses its divider even when other rows are still visible below it.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent, state) ? 0 : getHeight(parent));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int height = getHeight(parent);
        // The colour is read on every draw, so a style change shows on the next frame.
        mPaint.setColor(GNTDefaultSettings.getInstance().getStyle().getColors().getDivider_color());

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's bottom margin, where the offset gap begins.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, mPaint);
        }
    }
}
