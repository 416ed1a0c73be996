package com.ixlelio.gntutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that shrinks the image by scale and blurs it with radius (at most 25).
 */
public class BlurTransformation implements Transformation {

    //region Variables
    private static final int VIEW_RADIUS = 20;
    private static final int VIEW_SAMPLING = 4;

    private final jp.wasabeef.picasso.transformations.BlurTransformation mBlur;
    private final int mRadius;
    private final int mSampling;
    //endregion

    //region Constructors
    public BlurTransformation(Context context, int radius, float scale) {
        mRadius = radius;
        mSampling = Math.max(1, Math.round(1 / scale));
        mBlur = new jp.wasabeef.picasso.transformations.BlurTransformation(context, mRadius, mSampling);
    }
    //endregion

    //region Methods
    @Override
    public Bitmap transform(Bitmap source) {
        return mBlur.transform(source);
    }

    @Override
    public String key() {
        return "GNTBlur(radius=" + mRadius + ", sampling=" + mSampling + ")";
    }

    /**
     * Draws the laid-out view into a bitmap and returns a blurred, smaller copy of it.
     */
    public static Bitmap blur(View view) {
        Bitmap capture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(capture));
        return new jp.wasabeef.picasso.transformations.BlurTransformation(view.getContext(), VIEW_RADIUS, VIEW_SAMPLING)
                .transform(capture);
    }
    //endregion
}
