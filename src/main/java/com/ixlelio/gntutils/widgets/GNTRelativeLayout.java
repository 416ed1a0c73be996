package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout for the app's rows; the holders color it themselves.
 */
public class GNTRelativeLayout extends RelativeLayout {

    //region Constructors
    public GNTRelativeLayout(Context context) {
        super(context);
    }

    public GNTRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion
}
