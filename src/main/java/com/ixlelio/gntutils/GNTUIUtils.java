package com.ixlelio.gntutils;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.widgets.GNTTextView;
import com.roughike.bottombar.BottomBar;

/**
 * Abstraction class to handle the colors using the {@link GNTDefaultSettings}
 */
public class GNTUIUtils {

    ///////////////////////////////////////////////////////////////////////////
    // Public methods - Setters (color utils)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Utility method to configure the colors for the bottom bar view.
     * @param bottomBar BottomBar where colors will be set.
     */
    public static void colorizeBottomBar(BottomBar bottomBar) {
        // The style is dereferenced here with no null check, so the null test below never protects
        // the tab colour or font code.
        GNTDefaultSettings.GNTAppStyle style = GNTDefaultSettings.getInstance().getStyle();

        // Colors the bottom navigation icons and texts.
        if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
            // BLACK and WHITE use the same tab colours. DARK uses the text/icons colour for the
            // active tab. Other schemes set only the inactive colour.
            bottomBar.setInActiveTabColor(style.getColors().getLight_primary_color());
            bottomBar.setActiveTabColor(style.getColors().getPrimary_color());
        } else if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.WHITE)) {
            bottomBar.setInActiveTabColor(style.getColors().getLight_primary_color());
            bottomBar.setActiveTabColor(style.getColors().getPrimary_color());
        } else if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.DARK)) {
            bottomBar.setInActiveTabColor(style.getColors().getLight_primary_color());
            bottomBar.setActiveTabColor(style.getColors().getText_icons_color());
        } else {
            bottomBar.setInActiveTabColor(style.getColors().getLight_primary_color());
        }

        // Colors the bottom navigation background.
        if (GNTDefaultSettings.getInstance().getStyle() != null) {
            // Background mapping is DARK to dark primary, LIGHT to primary, WHITE to the white
            // drawable, and anything else to the black drawable.
            if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.DARK)) {
                bottomBar.setBackgroundColor(GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color());
            } else if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT)) {
                bottomBar.setBackgroundColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
            } else if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.WHITE)) {
                bottomBar.setBackgroundResource(R.drawable.bottombar_white_mode);
            } else {
                bottomBar.setBackgroundResource(R.drawable.bottombar_black_mode);
            }
        } else {
            // Red marks a missing style.
            bottomBar.setBackgroundColor(Color.RED);
        }

        // Sets the font of the bottom navigation tab labels.
        String fontName;
        Typeface font;

        try {
            // Loading the font first verifies that the asset exists.
            font = Typeface.createFromAsset(bottomBar.getContext().getAssets(), GNTGlobals.DEFAULT_FONT_FOLDER + style.getFonts().getPrimaryFont());
            // The loaded Typeface is not used; only its asset path is passed on. The fallback path
            // must also exist in assets.
            fontName = style.getFonts().getPrimaryFont();
            bottomBar.setTypeFace(GNTGlobals.DEFAULT_FONT_FOLDER + fontName);
        } catch (Exception e) {
            bottomBar.setTypeFace(GNTGlobals.DEFAULT_FONT);
        }
    }

    /**
     * Method to colorize the status bar based on the current GNT theme.
     * @param act Activity that will handle this.
     */
    public static void colorizeStatusBar (AppCompatActivity act) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Nothing to do
        } else {
            Window window = act.getWindow();
            // BLACK takes the Black color resource; every other scheme takes the style's dark
            // primary color.
            if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
                window.setStatusBarColor(ContextCompat.getColor(act, R.color.Black));
            } else {
                window.setStatusBarColor(GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color());
            }
        }
    }

    /**
     * Utility method to handle the fonts of a {@link TextView}
     * @param textView TextView to configure the font for.
     * @param textStyle Type of style, bold, italic normal.
     * @param attrs AttributeSet.
     */
    public static void setTypeface(TextView textView,int textStyle, AttributeSet attrs) {
        Typeface typeface;
        try {
            // BOLD_ITALIC and any other value get the regular font.
            if(textStyle==Typeface.BOLD) {
                typeface = Typeface.createFromAsset(textView.getContext().getAssets(), GNTGlobals.DEFAULT_FONT_FOLDER + GNTDefaultSettings.getInstance().getStyle().getFonts().getPrimaryFontBold());
                textView.setTypeface(typeface);
            }
            else if(textStyle==Typeface.ITALIC) {
                typeface = Typeface.createFromAsset(textView.getContext().getAssets(), GNTGlobals.DEFAULT_FONT_FOLDER + GNTDefaultSettings.getInstance().getStyle().getFonts().getPrimaryFontItalic());
                textView.setTypeface(typeface);
            }
            else {
                typeface = Typeface.createFromAsset(textView.getContext().getAssets(), GNTGlobals.DEFAULT_FONT_FOLDER + GNTDefaultSettings.getInstance().getStyle().getFonts().getPrimaryFont());
                textView.setTypeface(typeface);
            }
        } catch (Exception e) {
            // The fallback assets must exist; a failure here is not caught and propagates to the
            // caller.
            if(textStyle==Typeface.BOLD) {
                typeface = Typeface.createFromAsset(textView.getContext().getAssets(), GNTGlobals.DEFAULT_FONT_FOLDER + "FuturaCondensedExtraBold.ttf");
                textView.setTypeface(typeface);
            }
            else if(textStyle==Typeface.ITALIC) {
                typeface = Typeface.createFromAsset(textView.getContext().getAssets(), GNTGlobals.DEFAULT_FONT_FOLDER + "FuturaMediumItalic.otf");
                textView.setTypeface(typeface);
            }
            else {
                typeface = Typeface.createFromAsset(textView.getContext().getAssets(), GNTGlobals.DEFAULT_FONT);
                textView.setTypeface(typeface);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods - Setters (visuals)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Method to apply the background color passed to one view.
     * @param view {@link View} to apply the background color.
     */
    public static void setBackgroundColor(View view) {
        view.setBackgroundColor(getBackgroundColor());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods - Getters (Colors/utils)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Utility method to obtain the color to be set as background color.
     * @return Color int.
     */
    public static int getBackgroundColor() {
        // Background color.
         int color = GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().
                 equals(GNTDefaultSettings.GNTAppColorScheme.DARK) ?
                GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color() :
                 GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().
                         equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT) ?
                         GNTDefaultSettings.getInstance().getStyle().getColors().getText_icons_color() :
                 GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().
                         equals(GNTDefaultSettings.GNTAppColorScheme.BLACK) ?
                         Color.BLACK : Color.WHITE;
        // DARK maps to dark primary, LIGHT to text/icons colour, BLACK to black, and anything else
        // to white. Unlike getBackgroundColorsBars, a null style throws here.
        return color;
    }

    /**
     * Get the correspondent color to be used by the bars/menus.
     * @return Integer with the color.
     */
    public static int getBackgroundColorsBars( ) {
        // LIGHT differs from getBackgroundColor: here it maps to primary, not the text/icons
        // colour. A null style gives red.
        if (GNTDefaultSettings.getInstance().getStyle() != null) {
            // Edge color.
            return GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().
                    equals(GNTDefaultSettings.GNTAppColorScheme.DARK) ?
                    GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color() :
                    GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().
                            equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT) ?
                            GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color() :
                            GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().
                                    equals(GNTDefaultSettings.GNTAppColorScheme.BLACK) ?
                                    Color.BLACK : Color.WHITE;
        } else {
            return Color.RED;
        }
    }

    /**
     * Method to set the transparent color effect to a view.
     * @param view View to apply the effect.
     */
    public static void setTransparentDarkColorBackground(View view) {
        int main_color = GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color();
        Drawable d = new ColorDrawable(GNTColorUtils.darker(main_color, 0.6f));
        // 150 of 255 leaves the drawable about 59% opaque.
        d.setAlpha(150);
        view.setBackgroundDrawable(d);
    }

    /**
     * Method to set the text color in a {@link TextView}, based on its type.
     * @param textView TextView to set the color to.
     * @param text_color_type type of color to set.
     */
    public static void setTextColor(TextView textView, int text_color_type) {
        // Valid codes are 0 to 7; any other value leaves the text colour unchanged.
        switch (text_color_type) {
            case GNTTextView.TYPE_PRIMARY_TEXT: // Primary color text.
                textView.setTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_text_color());
                break;
            case GNTTextView.TYPE_SECONDARY_TEXT: // Secondary color text.
                textView.setTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getSecondary_text_color());
                break;
            case GNTTextView.TYPE_TEXT_AND_ICON: // Text icons color text.
                textView.setTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_icons_color());
                break;
            case GNTTextView.TYPE_PRIMARY_COLOR: // Primary background color text.
                textView.setTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
                break;
            case GNTTextView.TYPE_PRIMARY_LIGHT_COLOR: // Light primary background color text.
                textView.setTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getLight_primary_color());
                break;
            case GNTTextView.TYPE_PRIMARY_DARK_COLOR: // Dark primary background color text.
                textView.setTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getDark_primary_color());
                break;
            case GNTTextView.TYPE_WHITE: // White color text.
                textView.setTextColor(Color.WHITE);
                break;
            case GNTTextView.TYPE_BLACK: // Black color text.
                textView.setTextColor(Color.BLACK);
                break;
        }
    }

    /**
     * Method to configure the effect when inflating (scrolling) a view.
     * @param backgroundImage ImageView to apply the effect.
     * @param dY Y value of the view while scrolling.
     */
    public static void setParallaxEffect(ImageView backgroundImage, float dY) {
        float tempSpeed = 0;
        // The step is a fixed 0.4 px per call whatever the size of dY, and dY of 0 adds no
        // movement.
        if (dY > 0)
            tempSpeed = GNTGlobals.PARALLAX_SPEED;
        else if (dY < 0) {
            tempSpeed = -GNTGlobals.PARALLAX_SPEED;
        }
        Matrix imageMatrix = backgroundImage.getImageMatrix();
        // postTranslate adds to the existing translation, so offsets accumulate: ten positive
        // calls move the image 4 px down.
        imageMatrix.postTranslate(0, tempSpeed);
        backgroundImage.setImageMatrix(imageMatrix);
        backgroundImage.invalidate();
    }
}
