/*
 * Displays one Content's image in a pinch-zoomable view. The Content is either handed in directly
 * or fetched by id, and the chosen newInstance decides which. The content factory shows the image
 * as soon as the view exists, while the id factory requests the Content and shows it on reply.
 * mSDK is used only on the id path, so the content factory leaves it unset. The PhotoViewAttacher
 * lives with the view: it is created in onCreateView, refreshed when the image loads and cleaned
 * up in onDestroyView.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows the image of one Content (e.g. a floor plan), zoomable. The Content is given or loaded by
 * its id.
 */
public class WSImageFragment extends WSFragment {
    private ImageView mImage;
    private PhotoViewAttacher mAttacher;
    private Content mContent;
    private String mContentID;
    /**
     * When true, the image is moved down by the shared top margin from GNTDefaultSettings.
     */
    private boolean mHasTopMargin = false;

    public static WSImageFragment newInstance(WorldShakingSDK sdk, String id, boolean has_top_margin) {
        WSImageFragment fragment = new WSImageFragment();
        fragment.setSDK(sdk);
        fragment.mContentID = id;
        fragment.mHasTopMargin = has_top_margin;
        return fragment;
    }

    public static WSImageFragment newInstance(Content content, boolean has_top_margin) {
        WSImageFragment fragment = new WSImageFragment();
        fragment.mContent = content;
        fragment.mHasTopMargin = has_top_margin;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        mImage = (ImageView) view.findViewById(R.id.image_view);
        if (mHasTopMargin) {
            // The cast holds only while image_view is a child of a RelativeLayout in
            // fragment_image.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
            params.topMargin = GNTDefaultSettings.getInstance().getTopMargin(mActivity);
            mImage.setLayoutParams(params);
        }
        mAttacher = new PhotoViewAttacher(mImage);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Zoom runs from 1x, which is the fitted size and the lower bound, through 2x to at most
        // 3x.
        mAttacher.setMinimumScale(1.0f);
        mAttacher.setMediumScale(2.0f);
        mAttacher.setMaximumScale(3.0f);

        if (mContent != null) {
            showImage();
        } else {
            ArrayMap<String, String> options = new ArrayMap<>();
            options.put("id", mContentID);
            mSDK.getContent(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
                @Override
                public void onSuccess(Content content) {
                    // The Content is kept, so a recreated view takes the direct path in
                    // onCreateView and makes no second request.
                    mContent = content;
                    // A reply that arrives after the fragment was removed is stored but not shown.
                    if (isAdded()) {
                        showImage();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                }
            }, "wsfloorplan");
        }
        return view;
    }

    private void showImage() {
        // Picasso sets the drawable asynchronously, so the attacher is told to update only after
        // the new image has landed.
        Picasso.with(mActivity).load(mContent.getImage()).into(mImage, new Callback() {
            @Override
            public void onSuccess() {
                // onDestroyView nulls mAttacher, so a load that finishes after the view is gone
                // does nothing here.
                if (mAttacher != null) {
                    mAttacher.update();
                }
            }

            @Override
            public void onError() {
                GNTLog.e("Image not loaded: " + mContent.getImage());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cleanup detaches the attacher from the ImageView. Nulling it afterwards is what the
        // Picasso callback checks.
        mAttacher.cleanup();
        mAttacher = null;
    }
}
