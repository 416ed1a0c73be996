// Stand-in for the BottomBar library (com.roughike.bottombar), which no registry here serves: a plain bar view
// with the members the project calls. Each tab is a title under its icon, drawn in the active colour when it is
// the selected tab and in the inactive colour otherwise, in the typeface loaded from the app's assets.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBar extends LinearLayout {
    private int mActiveTabColor = 0xFFFFFFFF;
    private int mInActiveTabColor = 0xFF9E9E9E;
    private Typeface mTypeface;
    private int mSelected = -1;
    private OnTabSelectListener mListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setActiveTabColor(int color) {
        mActiveTabColor = color;
        drawTabs();
    }

    public void setInActiveTabColor(int color) {
        mInActiveTabColor = color;
        drawTabs();
    }

    public void setTypeFace(String assetPath) {
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), assetPath);
        drawTabs();
    }

    /** A tap on a tab tells the listener the tab's position. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void addTab(CharSequence title, int iconResource) {
        final int position = getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 8, 0, 8);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, iconResource, 0, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onTabSelected(position);
                }
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        drawTabs();
    }

    public void removeAllTabs() {
        removeAllViews();
        mSelected = -1;
    }

    /** Draws the tab at the position as the selected one; -1 selects none. */
    public void selectTabAtPosition(int position) {
        mSelected = position;
        drawTabs();
    }

    private void drawTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            int color = i == mSelected ? mActiveTabColor : mInActiveTabColor;
            tab.setTextColor(color);
            tab.setTypeface(mTypeface);
            if (tab.getCompoundDrawables()[1] != null) {
                tab.getCompoundDrawables()[1].mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }
}
