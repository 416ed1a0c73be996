package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;

import com.ixlelio.gntutils.GNTUIUtils;

//region GNTNavigationView Custom Widget From Google NavigationView Class Extending
/**
 *  GNTNavigationView Custom Widget From Google NavigationView Class Extending
 */
public class GNTNavigationView extends NavigationView {


    //region Constructors
    public GNTNavigationView(Context context) {
        super(context);
        // Skipped in the layout editor, so the preview does not depend on the app's runtime
        // settings.
        if(!isInEditMode()) {
            GNTUIUtils.setBackgroundColor(this);
        }
    }

    public GNTNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            GNTUIUtils.setBackgroundColor(this);
        }
    }

    public GNTNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            GNTUIUtils.setBackgroundColor(this);
        }
    }
    //endregion
}
//endregion
