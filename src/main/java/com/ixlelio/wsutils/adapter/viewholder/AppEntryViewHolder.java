/*
 * Binds one App into a row, showing its title, its subtitle and the image from getAppimage. The
 * creating adapter passes in the activity, the margin flag and a possibly null listener. A click
 * hands the whole App, not its position, to AppAdapter's listener. When the row is recycled,
 * onViewRecycled puts the image matrix back to identity before the row is reused.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.graphics.Matrix;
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

/**
 * Binds one App in a wide row. A click reports the App object itself. The apps list moves the
 * image matrix for its parallax effect, reaching mAppImage through the row tag.
 */
public class AppEntryViewHolder extends GNTViewHolder {
    /**
     * May be null; the click handler checks it and ignores clicks when unset.
     */
    private AppAdapter.OnItemClickListener mItemClickListener;
    private WSMainActivity mActivity;

    private boolean mHasTopMargin;

    /**
     * Public so code that gets this holder from the row's tag can change the image matrix
     * directly.
     */
    public ImageView mAppImage;
    private TextView mAppTitle;
    private TextView mAppSubTitle;

    public AppEntryViewHolder(View v, WSMainActivity activity, boolean has_top_margin, AppAdapter.OnItemClickListener listener) {
        super(v);

        mActivity = activity;
        mHasTopMargin = has_top_margin;
        mItemClickListener = listener;

        mAppImage = (ImageView) v.findViewById(R.id.app_image);
        mAppTitle = (TextView) v.findViewById(R.id.app_title);
        mAppSubTitle = (TextView) v.findViewById(R.id.app_sub_title);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        final App app = (App) object;
        try {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // Passes itemView rather than the clicked view, which is the same view
                        // here because the listener sits on itemView.
                        mItemClickListener.onItemClick(itemView, app);
                    }
                }
            });

            GNTBaseUtils.setText(mAppTitle, app.getDisplay_name());
            GNTBaseUtils.setText(mAppSubTitle, app.getDisplay_subtitle());
            GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mAppImage, app.getAppimage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Outside the try, so margins are applied even when binding failed.
        GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {
        // Clears the parallax offset a reused row may still carry.
        Matrix matrix = mAppImage.getImageMatrix();
        // The matrix is reset to identity and passed back to the view, so the next image is not
        // drawn with the previous row's offset.
        matrix.reset();
        mAppImage.setImageMatrix(matrix);
    }
}
