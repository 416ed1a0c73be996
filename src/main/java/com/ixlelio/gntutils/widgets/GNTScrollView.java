package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll step to an OnScrollChangedListener.
 */
public class GNTScrollView extends ScrollView {

    //region Variables
    private OnScrollChangedListener mOnScrollChangedListener;
    //endregion

    //region Constructors
    public GNTScrollView(Context context) {
        super(context);
    }

    public GNTScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region Methods
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(l - oldl, t - oldt);
        }
    }
    //endregion

    //region Public Methods
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }
    //endregion

    //region Inner Classes
    public interface OnScrollChangedListener {
        /**
         * @param deltaX horizontal change since the last call, positive when scrolling right
         * @param deltaY vertical change since the last call, positive when scrolling down
         */
        void onScrollChanged(int deltaX, int deltaY);
    }
    //endregion
}
