/*
 * Fills a header row from a Content. Title and image are set inside a try, so a failure there only
 * prints a stack trace; the margin and view tag are still applied afterwards.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;

/**
 * Header above a video stream list: the Content's title and image, no click.
 */
public class HeaderVideoStreamViewHolder extends GNTViewHolder {
    private WSMainActivity mActivity;
    private boolean mHasTopMargin;

    private TextView mTitle;
    private ImageView mImage;

    public HeaderVideoStreamViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = has_top_margin;

        mTitle = (TextView) itemView.findViewById(R.id.title);
        mImage = (ImageView) itemView.findViewById(R.id.image);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        // The cast sits outside the try, so an object that is not a Content throws out of the bind
        // instead of being printed.
        final Content content = (Content) object;
        try {
            GNTBaseUtils.setText(mTitle, content.getTitle());
            GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This runs outside the try, so the row gets its spacing and tag even when its title or
        // image could not be shown.
        GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
        // Tagging the view with its holder lets code that holds only the view reach this holder.
        itemView.setTag(this);
    }

    /**
     * This holder keeps no listeners or running work, so there is nothing to release here.
     */
    @Override
    public void onViewRecycled() {

    }
}
