/*
 * Loads a content image into a stripe row and applies the configured scale type once the load
 * finishes. When the row is recycled it undoes the image-matrix changes made while scrolling. The
 * overlay alpha is fixed once, in the constructor, so it holds for every content the holder later
 * binds.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;

/**
 * Wide stripe row with the image under a translucent overlay. The list's scroll listener moves
 * the image matrix for a parallax effect, so it is reset when the row is reused.
 */
public class ContentStripeViewHolder extends ContentEntryViewHolder {

    /**
     * This may be null, and in that case both places that apply it fall back to CENTER_CROP.
     */
    private ImageView.ScaleType mScaleType;

    public ContentStripeViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin, int top_margin, ContentAdapter.OnItemClickListener listener, ImageView.ScaleType scale_type) {
        super(itemView, activity, has_top_margin, top_margin, listener);
        mScaleType = scale_type;

        // 120/255 gives an alpha of about 0.47, so the overlay is a little under half opaque.
        itemView.findViewById(R.id.stripe_overlay).setAlpha(120 / 255f);
    }

    @Override
    protected void loadImage(Content content) {
        GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage(), new Callback() {
            @Override
            public void onSuccess() {
                // The scale type is applied only after the image has loaded, so the placeholder is
                // drawn with whatever scale type the view already had.
                mImage.setScaleType(mScaleType != null ? mScaleType : ImageView.ScaleType.CENTER_CROP);
            }

            // A failed load changes nothing, so the placeholder and its scale type stay as they
            // are.
            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onViewRecycled() {
        // The scale type is applied again before the matrix is reset, so a reused row starts from
        // the configured scaling.
        mImage.setScaleType(mScaleType != null ? mScaleType : ImageView.ScaleType.CENTER_CROP);
        Matrix matrix = mImage.getImageMatrix();
        // The matrix is reset to identity and then set back on the view, which drops any parallax
        // offset before the row is bound to new content.
        matrix.reset();
        mImage.setImageMatrix(matrix);
    }
}
