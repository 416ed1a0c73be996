/*
 * Binds one App to a fixed-size tile that shows its image. The constructor sizes the tile as a
 * square from the screen width and looks up the child views. onBindViewHolder wires the click,
 * starts the image load and applies margins. A successful load switches the image scaling, and
 * onViewRecycled undoes that before the view is reused.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.AppAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.App;
import com.squareup.picasso.Callback;

public class AppSlideEntryViewHolder extends GNTViewHolder {
    private AppAdapter.OnItemClickListener mItemClickListener;
    private WSMainActivity mActivity;

    private int mWidth;
    private int mHeight;

    private boolean mHasTopMargin;

    private ImageView mAppImage;
    private TextView mAppTitle;

    public AppSlideEntryViewHolder(View v, WSMainActivity activity, boolean has_top_margin, AppAdapter.OnItemClickListener listener, int row_items) {
        super(v);

        mActivity = activity;
        mHasTopMargin = has_top_margin;
        mItemClickListener = listener;

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //in app slide items have fixed size
        mWidth = metrics.widthPixels/row_items;
        // On a 1080-pixel-wide screen with row_items 4, the tile is 270 by 270; row_items must not
        // be zero.
        mHeight = mWidth;

        mAppImage = (ImageView) v.findViewById(R.id.app_image);
        mAppTitle = (TextView) v.findViewById(R.id.app_title);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        final App app = (App) object;
        try {
            //Set Listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // The listener gets the App itself rather than a position.
                        mItemClickListener.onItemClick(itemView, app);
                    }
                }
            });

            GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mAppImage, app.getAppimage(), new Callback() {
                @Override
                public void onSuccess() {
                    // The scale type changes only after the image has loaded.
                    setMatrix();
                }

                @Override
                public void onError() {

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This runs even when the binding above threw, so spacing is still applied.
        GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {
        // Resets the image to an identity matrix so a reused tile does not keep the previous
        // item's scaling.
        mAppImage.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = mAppImage.getImageMatrix();
        matrix.reset();
        mAppImage.setImageMatrix(matrix);
    }

    private void setMatrix() {
        mAppImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        Matrix matrix = mAppImage.getImageMatrix();
        mAppImage.setImageMatrix(matrix);
    }
}
