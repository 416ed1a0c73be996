/*
 * Tints the button's background with the accent color of the style held by GNTDefaultSettings. All
 * three constructors call the same updateUI once the superclass has set the view up.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.ixlelio.gntutils.GNTDefaultSettings;

/**
 * FloatingActionButton in the accent color of the app style.
 */
public class GNTFloatingActionButton extends FloatingActionButton {

    //region Constructors
    public GNTFloatingActionButton(Context context) {
        super(context);
        // The edit-mode check keeps the layout preview from reading the app settings.
        if(!isInEditMode()) {
            updateUI();
        }
    }

    public GNTFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            updateUI();
        }
    }

    public GNTFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            updateUI();
        }
    }
    //endregion

    //region Methods
    private void updateUI() {
        // Keeps the theme's color until the settings singleton exists.
        if (GNTDefaultSettings.getInstance() != null) {
            // ColorStateList.valueOf gives one color for every state, so pressed and disabled
            // states share the accent.
            setBackgroundTintList(ColorStateList.valueOf(
                    GNTDefaultSettings.getInstance().getStyle().getColors().getAccent_color()));
        }
    }
    //endregion
}
