package com.ixlelio.gntutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.squareup.picasso.Transformation;

import jp.wasabeef.picasso.transformations.internal.FastBlur;

/**
 * Picasso transformation that shrinks the image by scale and blurs it with radius. The blur is the
 * plain Java stack blur of picasso-transformations, which runs wherever a Bitmap does.
 */
public class BlurTransformation implements Transformation {

    //region Variables
    private static final int VIEW_RADIUS = 20;
    private static final int VIEW_SAMPLING = 4;

    private final int mRadius;
    private final int mSampling;
    //endregion

    //region Constructors
    public BlurTransformation(Context context, int radius, float scale) {
        mRadius = Math.max(1, radius);
        mSampling = Math.max(1, Math.round(1 / scale));
    }
    //endregion

    //region Methods
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap blurred = blur(source, mRadius, mSampling);
        source.recycle();
        return blurred;
    }

    @Override
    public String key() {
        return "GNTBlur(radius=" + mRadius + ", sampling=" + mSampling + ")";
    }

    /**
     * Draws the laid-out view into a bitmap and returns a blurred, smaller copy of it.
     */
    public static Bitmap blur(View view) {
        Bitmap capture = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(capture));
        Bitmap blurred = blur(capture, VIEW_RADIUS, VIEW_SAMPLING);
        capture.recycle();
        return blurred;
    }

    /**
     * Never hands back source itself, so the caller may recycle it.
     */
    private static Bitmap blur(Bitmap source, int radius, int sampling) {
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / sampling),
                Math.max(1, source.getHeight() / sampling), true);
        return FastBlur.blur(scaled, radius, scaled != source);
    }
    //endregion
}
