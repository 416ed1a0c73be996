/*
 * Turns a support Toolbar into a title bar that shows the app display name from GNTDefaultSettings
 * in the configured primary font and title color. While the device reports no connectivity, the
 * title switches to a connection-lost message. Each constructor registers a connectivity receiver
 * on the view's context and then calls updateUI; the receiver either writes the lost-connection
 * title or calls updateUI again to restore the name. isRegistered is the state shared by
 * createConnectionService and disConnectService, and the owner must call disConnectService, since
 * nothing here unregisters the receiver.
 */
package com.ixlelio.gntutils.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTGlobals;
import com.ixlelio.gntutils.R;

public class GNTToolbar extends Toolbar {

    //region Variables
    public boolean isRegistered = false;
    /**
     * Each toolbar instance has its own receiver registered with its own context, so it can only
     * be unregistered through this instance's disConnectService.
     */
    private BroadcastReceiver mConnectionReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, so a broadcast without it counts as connected and
            // restores the normal title.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if(noConnectivity){
                SpannableString s = new SpannableString(context.getString(R.string.connection_lost));
                try
                {
                    // If the settings font cannot be loaded, for example because the asset is
                    // missing or the style is absent, the catch retries with
                    // GNTGlobals.DEFAULT_FONT.
                    Typeface font = Typeface.createFromAsset(GNTToolbar.this.getContext().getAssets(), GNTGlobals.DEFAULT_FONT_FOLDER + GNTDefaultSettings.getInstance().getStyle().getFonts().getPrimaryFont());
                    s.setSpan(new FontSpan(font), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    GNTToolbar.this.setTitle(s);
                }
                catch (Exception e) {
                    Typeface font = Typeface.createFromAsset(GNTToolbar.this.getContext().getAssets(), GNTGlobals.DEFAULT_FONT);
                    s.setSpan(new FontSpan(font), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    GNTToolbar.this.setTitle(s);
                }

            }else{
                updateUI();
            }
        }
    };
    //endregion

    //region Constructors
    public GNTToolbar(Context context) {
        super(context);
        if(!isInEditMode()) {
            // Registration comes before the first title update; a failed registration is only
            // logged, and the toolbar still gets its title.
            createConnectionService();
            updateUI();
        }
    }

    public GNTToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            createConnectionService();
            updateUI();
        }
    }

    public GNTToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            createConnectionService();
            updateUI();
        }
    }
    //endregion

    //region Methods
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**Register the connectivity receiver once*/
    public void createConnectionService() {
        // Skipped when this toolbar has already registered. On failure the flag stays false, so a
        // later call tries again.
        if(!isRegistered) {
            try {
                getContext().registerReceiver(mConnectionReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                isRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**Dis Connect Connection Service*/
    public void disConnectService() {
        // Does nothing unless this instance registered; if unregistering throws, the flag stays
        // true.
        if(isRegistered) {
            try {
                getContext().unregisterReceiver(mConnectionReceiver);
                isRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**Update Toolbar UI Element*/
    public void updateUI(){
        // With no settings instance, the title and its color are left unchanged.
        if(GNTDefaultSettings.getInstance() != null){
            String name="";
            if(!GNTDefaultSettings.getInstance().getMetainformation().getDisplay_name().equals("")) {
                name = GNTDefaultSettings.getInstance().getMetainformation().getDisplay_name();
            }
            SpannableString s = new SpannableString(name);
            try
            {
                // Uses the same primary-font-then-DEFAULT_FONT fallback as the lost-connection
                // title.
                Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), GNTGlobals.DEFAULT_FONT_FOLDER + GNTDefaultSettings.getInstance().getStyle().getFonts().getPrimaryFont());
                s.setSpan(new FontSpan(font), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitle(s);
            }
            catch (Exception e) {
                Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), GNTGlobals.DEFAULT_FONT);
                s.setSpan(new FontSpan(font), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitle(s);
            }


            //check style
            GNTDefaultSettings.GNTAppAppearance appAppearance = GNTDefaultSettings.getInstance().getStyle().getAppearance();
            GNTDefaultSettings.GNTAppColors appColors = GNTDefaultSettings.getInstance().getStyle().getColors();

            // DARK and LIGHT both take text_icons_color from the settings; any other scheme gives
            // a white title.
            if(appAppearance.getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.DARK)){
                // change title color
                setTitleTextColor(appColors.getText_icons_color());
            }else if(appAppearance.getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.LIGHT)){
                // change title color
                setTitleTextColor(appColors.getText_icons_color());
            }else {
                setTitleTextColor(Color.WHITE);
            }
        }
    }
    //endregion

    /**Draws and measures the spanned text in the given font*/
    private static class FontSpan extends MetricAffectingSpan {
        /**
         * Applied while both drawing and measuring, so the title is measured in the same font it
         * is drawn with and its width comes out right.
         */
        private final Typeface mFont;

        FontSpan(Typeface font) {
            mFont = font;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(mFont);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mFont);
        }
    }
}
