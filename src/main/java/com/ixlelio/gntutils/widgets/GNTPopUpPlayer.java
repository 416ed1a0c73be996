/*
 * Gives a LinearLayout a translucent background in the app's dark primary color from the shared
 * GNTDefaultSettings style, set once at construction.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixlelio.gntutils.GNTDefaultSettings;

public class GNTPopUpPlayer extends LinearLayout {

    //region Constructors
    public GNTPopUpPlayer(Context context){
        super(context);
        // Skipped in the layout editor preview, so the preview never reads the settings singleton.
        if(!isInEditMode()) {
            initUI();
        }
    }

    public GNTPopUpPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            initUI();
        }
    }
    public GNTPopUpPlayer(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            initUI();
        }
    }

    //endregion

    //region Private Methods
    private void initUI() {
        Drawable popUpDrawable = new ColorDrawable(GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color());
        // An alpha of 200 out of 255 leaves the background about 78% opaque, so content behind it
        // shows through.
        popUpDrawable.setAlpha(200);
        this.setBackgroundDrawable(popUpDrawable);
    }
    //endregion
}
