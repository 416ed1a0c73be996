/*
 * Applies the app typeface through GNTUIUtils.setTypeface in each of the three constructors. The
 * XML attributes are passed on when there are any, and the code-only constructor passes null.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixlelio.gntutils.GNTUIUtils;

/**
 * Button in the app typeface.
 */
public class GNTButton extends Button {

    //region Constructors
    public GNTButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in the layout editor preview, so the typeface lookup never runs there.
        if(!isInEditMode()) {
            GNTUIUtils.setTypeface(this, Typeface.NORMAL, attrs);
        }
    }

    public GNTButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            GNTUIUtils.setTypeface(this, Typeface.NORMAL, attrs);
        }
    }

    public GNTButton(Context context) {
        super(context);
        if(!isInEditMode()) {
            GNTUIUtils.setTypeface(this, Typeface.NORMAL, null);
        }
    }
    //endregion
}
