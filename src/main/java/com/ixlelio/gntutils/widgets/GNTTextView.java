/*
 * Applies the app typeface and a text color chosen by the textTypes attribute to a TextView at
 * construction; the TYPE_ constants name the possible type values.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTUIUtils;
import com.ixlelio.gntutils.R;

public class GNTTextView extends TextView {
    //region Variables
    public static final int TYPE_DEFAULT = -1;
    public static final int TYPE_PRIMARY_TEXT = 0;
    public static final int TYPE_SECONDARY_TEXT = 1;
    public static final int TYPE_TEXT_AND_ICON = 2;
    public static final int TYPE_PRIMARY_COLOR = 3;
    public static final int TYPE_PRIMARY_LIGHT_COLOR = 4;
    public static final int TYPE_PRIMARY_DARK_COLOR = 5;
    public static final int TYPE_WHITE = 6;
    public static final int TYPE_BLACK = 7;

    //endregion

    //region Constructors
    public GNTTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()) {
            updateUI(defStyle, attrs);
        }
    }

    public GNTTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI(0, attrs);
        }
    }

    public GNTTextView(Context context) {
        super(context);
        if(!isInEditMode()) {
            updateUI(0, null);
        }
    }
    //endregion

    //region Public Methods
    public void updateUI(int defStyle, AttributeSet attrs){
        // Reads textTypes from the XML attributes or the theme, with no default style attribute or
        // resource; when neither supplies it, the value is TYPE_DEFAULT (-1). With null attrs, as
        // from the one-argument constructor, only the theme can supply it.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GNTTextView, 0, 0);
        int newTypeValue = a.getInt(R.styleable.GNTTextView_textTypes,TYPE_DEFAULT);
        // The defStyle value reaches only the typeface lookup, not the color attribute read.
        GNTUIUtils.setTypeface(this, defStyle, attrs);
        GNTUIUtils.setTextColor(this, newTypeValue);
    }
    //endregion
}
