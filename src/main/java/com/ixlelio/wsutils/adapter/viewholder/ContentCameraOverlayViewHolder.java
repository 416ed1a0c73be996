/*
 * A view holder for lists inside WSCameraActivity. It loads a Content item's image into the
 * overlay ImageView and reports clicks to ContentAdapter's listener by position. Unlike the rows
 * in WSMainActivity lists, it applies no margin and sets no tag on the row.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSCameraActivity;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.objects.Content;

/**
 * Item showing a camera overlay image. A click reports its position directly, without any purchase
 * check.
 */
public class ContentCameraOverlayViewHolder extends GNTViewHolder
{
    /**
     * Not checked for null before use, so it must be set or a click throws.
     */
    private ContentAdapter.OnItemClickListener mOnItemClickListener;

    private ImageView mImageOverlay;
    private WSCameraActivity mActivity;

    public ContentCameraOverlayViewHolder(View itemView, WSCameraActivity activity,
                                          ContentAdapter.OnItemClickListener item_click_listener) {
        super(itemView);

        this.mOnItemClickListener = item_click_listener;
        this.mActivity = activity;
        this.mImageOverlay = (ImageView) itemView.findViewById(R.id.camera_list_item_image);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        final Content content = (Content) object;

        try {
            // A failed load call is printed by the catch, and the click listener below is then
            // never attached.
            GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mImageOverlay, content.getImage());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the index captured at the last bind.
                    mOnItemClickListener.onItemClick(view, position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
        // void
    }
}
