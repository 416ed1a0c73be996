// Stand-in for the BottomBar library (com.roughike.bottombar), which no registry here serves: a plain bar view
// with the members the project calls; it keeps the tab colours and loads the typeface from the app's assets.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BottomBar extends FrameLayout {
    private int mActiveTabColor;
    private int mInActiveTabColor;
    private Typeface mTypeface;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActiveTabColor(int color) {
        mActiveTabColor = color;
    }

    public void setInActiveTabColor(int color) {
        mInActiveTabColor = color;
    }

    public void setTypeFace(String assetPath) {
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), assetPath);
    }
}
