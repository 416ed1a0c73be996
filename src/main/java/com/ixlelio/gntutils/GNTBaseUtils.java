package com.ixlelio.gntutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Some basic utils to have around the application.
 */
public class GNTBaseUtils {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        // The file is named after the package name, which is not the file PreferenceManager uses
        // (package name plus "_preferences"), so the two never share values.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static int getIcon(String icon_name) {
        // Matching is exact and case-sensitive, any unknown name gets the default icon, and a null
        // name throws.
        switch (icon_name) {
            case "GNTIconNews":
                return R.drawable.ic_icon_news;
            case "GNTIconCamera":
                return R.drawable.ic_icon_camera;
            case "GNTIconRadio":
                return R.drawable.ic_icon_radio;
            case "GNTIconHome":
                return R.drawable.ic_icon_home;
            case "GNTIconBack":
                return R.drawable.ic_icon_left;
            case "GNTIconForward":
                return R.drawable.ic_icon_right;
            case "GNTIconPause":
                return R.drawable.ic_icon_pause;
            case "GNTIconPlay":
                return R.drawable.ic_icon_play;
            case "GNTIconPicture":
                return R.drawable.ic_icon_photo;
            case "GNTIconRefresh":
                return R.drawable.ic_icon_refresh;
            case "GNTIconSynchronize":
                return R.drawable.ic_icon_sync;
            case "GNTIconUpload":
                return R.drawable.ic_icon_upload;
            case "GNTIconCollage":
                return R.drawable.ic_icon_collection;
            case "GNTIconInfo":
                return R.drawable.ic_icon_info;
            case "GNTIconMarker":
                return R.drawable.ic_icon_marker;
            case "GNTIconStar":
                return R.drawable.ic_icon_star;
            case "GNTIconCalendar":
                return R.drawable.ic_icon_calendar;
            case "GNTIconSpeaker":
                return R.drawable.ic_icon_speaker;
            case "GNTIconUser":
                return R.drawable.ic_icon_user;
            case "GNTIconLeaderboard":
                return R.drawable.ic_icon_leaderboard;
            case "GNTIconProduce":
                return R.drawable.ic_icon_produce;
            case "GNTIconModerate":
                return R.drawable.ic_icon_moderate;
            case "GNTIconChat":
                return R.drawable.ic_icon_chat;
            case "GNTIconShare":
                return R.drawable.ic_icon_share;
            default:
                return R.drawable.ic_icon_gnt;
        }
    }

    /**
     * Converts a DP number to Pixels. This method should be used for elements declared inside the
     * Java code. If this process will be used for elements declared as XML use @dimen/ modifier.
     *
     * @param dp
     * @return px equivalent.
     */
    public static int convertDpToPixel(int dp) {
        // Truncates toward zero, e.g. 5 dp at density 1.5 is 7.5, giving 7 px. System resources
        // give the device density, independent of any context.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Converts a PX value to DP value. This method is appropriate for elements declared as Java
     * components. For tags declared inside the XML please use @dimen/ modifier.
     *
     * @param px
     * @return dp equivalent.
     */
    public static int convertPixelsToDp(int px) {
        // Truncates too, so a round trip can lose a unit: 7 px at density 1.5 is 4.67, giving 4
        // dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Method used to get the height of ActionBar.
     *
     * @param context
     * @return the Actionbar height .
     */
    public static int getToolbarBarHeight(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Returns 0 when the theme does not define actionBarSize, and a fractional dimension is
        // truncated.
        return (int) a.getDimension(0, 0);
    }

    /**
     * Method to get the status bar height
     *
     * @param context
     * @return the statusbar height.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, so the height falls back to 0.
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Blurs a bitmap with RenderScript.
     *
     * @param context
     * @param bitmap
     * @param radius
     * @return the bitmap blured.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        // A null bitmap returns null without starting RenderScript.
        if (bitmap == null) {
            return null;
        }
        Bitmap blurredBitmap;

        // Create the output bitmap from the bitmap we want to blur
        blurredBitmap = Bitmap.createBitmap(bitmap);

        // Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(context);

        // Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Create the in/out Allocations with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, blurredBitmap);

        // Set the radius of the blur
        blurScript.setRadius(radius);

        // Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        // Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(blurredBitmap);
        // Frees the context with the script and allocations made in it
        rs.destroy();

        return blurredBitmap;
    }

    /**
     * @param context
     * @return true if the network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false, and a network that is still connecting already counts as
        // available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Method to create the SHA1 of a String.
     *
     * @param input
     * @return SHA1 of the string.
     */
    public static String makeSHA1Hash(String input) {
        // Stays empty if the algorithm or encoding is unavailable, so callers get "" rather than
        // an exception. A null input still throws, from getBytes.
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            byte[] buffer = input.getBytes("UTF-8");
            md.update(buffer);
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes exactly two hex digits: adding 0x100 forces a leading 1 that
                // substring(1) drops, so 0x0a gives 266, then "10a", then "0a". A 20-byte digest
                // yields 40 lowercase characters.
                result += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks if a string is null or empty.
     *
     * @param string
     * @return false if the string is null or empty.
     */
    public static boolean checkIfStringNotEmpty(String string) {
        // Whitespace-only strings count as not empty.
        if (string != null && !string.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method checks if the text will receive a value or will be set as GONE (view.
     * setVisibility(View.GONE).
     *
     * @param view
     * @param text
     */
    public static void setText(TextView view, String text) {
        if (checkIfStringNotEmpty(text)) {
            // The text is parsed as HTML, so tags are rendered and a literal "<" may not show as
            // typed.
            view.setText(Html.fromHtml(text));
            view.setVisibility(View.VISIBLE);
        } else {
            // The previous text is kept and only hidden.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Load an Image with a placholder that is a colored square.
     *
     * @param activity
     * @param image
     * @param url
     */
    public static void loadImageWithLightPlaceholder(Activity activity, ImageView image,
                                                     String url) {
        // Clears the old image first so a reused view does not show a stale picture while the new
        // one loads.
        image.setImageBitmap(null);
        Drawable placeHolder;
        // A new placeholder is built on every call and serves as both the loading and the error
        // image.
        placeHolder = GNTColorUtils.getRandomColoredDrawable(GNTDefaultSettings.getInstance().getStyle()
                .getColors().getPrimary_color());
        // A null or empty URL shows only the placeholder, and the view's visibility is left as it
        // was.
        if (url != null && !url.isEmpty()) {
            image.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(url)
                    .placeholder(placeHolder)
                    .error(placeHolder)
                    .into(image);
        } else {
            image.setImageDrawable(placeHolder);
        }
    }

    /**
     * Load an Image with a placeholder that is a colored square.
     *
     * @param activity
     * @param image
     * @param url
     * @param transformation
     */
    public static void loadImageWithLightPlaceholder(Activity activity, ImageView image,
                                                     String url, Transformation transformation) {
        image.setImageBitmap(null);
        Drawable placeHolder;
        placeHolder = GNTColorUtils.getRandomColoredDrawable(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
        if (url != null && !url.isEmpty()) {
            image.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(url)
                    .transform(transformation)
                    .placeholder(placeHolder)
                    .error(placeHolder)
                    .into(image);
        } else {
            image.setImageDrawable(placeHolder);
        }
    }

    public static void loadImageWithLightPlaceholder(Activity activity, ImageView image,
                                                     String url, int width, int height) {
        image.setImageBitmap(null);
        Drawable placeHolder;
        placeHolder = GNTColorUtils.getRandomColoredDrawable(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
        if (url != null && !url.isEmpty()) {
            image.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(url)
                    .resize(width, height)
                    .centerCrop()
                    .placeholder(placeHolder)
                    .error(placeHolder)
                    .into(image);
        } else {
            image.setImageDrawable(placeHolder);
        }
    }

    /**
     * Variation of this Load operation that includes a callback for Picasso.
     *
     * @param activity
     * @param image
     * @param url
     * @param callback
     */
    public static void loadImageWithLightPlaceholder(Activity activity, ImageView image,
                                                     String url, Callback callback) {
        image.setImageBitmap(null);
        Drawable placeHolder;
        placeHolder = GNTColorUtils.getRandomColoredDrawable(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
        if (url != null && !url.isEmpty()) {
            image.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(url)
                    .placeholder(placeHolder)
                    .error(placeHolder)
                    .into(image, callback);
        } else {
            image.setImageDrawable(placeHolder);
        }
    }

    public static void loadImageWithLightPlaceholder(Activity activity, ImageView image,
                                                     String url, int width, int height,
                                                     Callback callback) {
        image.setImageBitmap(null);
        Drawable placeHolder;
        placeHolder = GNTColorUtils.getRandomColoredDrawable(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
        if (url != null && !url.isEmpty()) {
            image.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(url)
                    .resize(width, height)
                    .centerCrop()
                    .placeholder(placeHolder)
                    .error(placeHolder)
                    .into(image, callback);
        } else {
            image.setImageDrawable(placeHolder);
        }
    }

    public static void loadImageWithLightPlaceholderDeepScale(Activity activity, ImageView image,
                                                              String url, double width,
                                                              double height, Callback callback) {
        image.setImageBitmap(null);
        Drawable placeHolder;
        placeHolder = GNTColorUtils.getRandomColoredDrawable(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
        if (url != null && !url.isEmpty()) {
            image.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(url)
                    .resize((int) width, (int) height)
                    .centerCrop()
                    .placeholder(placeHolder)
                    .error(placeHolder)
                    .into(image, callback);
        } else {
            image.setImageDrawable(placeHolder);
        }
    }
}
