/*
 * An abstract base for Content rows in WSMainActivity lists. It binds the title, subtitle and
 * image, then sends row clicks through WSBillingHelper.checkIfPurchased before the listener sees
 * them. Subclasses change how the image is loaded by overriding loadImage, or bind extra views by
 * calling super.onBindViewHolder first and then setting their own. The margin is worked out from
 * the flag, the row position and mTopMargin.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.WSBillingHelper;
import com.ixlelio.wsutils.objects.Content;

/**
 * Common part of the Content rows that show a title, a subtitle and an image. A row click reaches
 * the listener only after the purchase check allows it. The row is tagged with its holder, so the
 * list's scroll listener can reach mImage.
 */
public abstract class ContentEntryViewHolder extends GNTViewHolder {
    protected WSMainActivity mActivity;
    protected boolean mHasTopMargin;
    /**
     * Passed on to setMargin together with mHasTopMargin; this class does not read it itself.
     */
    protected int mTopMargin;
    protected ContentAdapter.OnItemClickListener mItemClickListener;

    protected TextView mTitle;
    protected TextView mSubTitle;
    public ImageView mImage;

    public ContentEntryViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin, int top_margin, ContentAdapter.OnItemClickListener listener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = has_top_margin;
        mTopMargin = top_margin;
        mItemClickListener = listener;

        mTitle = (TextView) itemView.findViewById(R.id.title);
        mSubTitle = (TextView) itemView.findViewById(R.id.sub_title);
        mImage = (ImageView) itemView.findViewById(R.id.image);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        final Content content = (Content) object;
        try {
            GNTBaseUtils.setText(mTitle, content.getTitle());
            GNTBaseUtils.setText(mSubTitle, content.getSubtitle());
            // The hook runs inside the try, so if an override throws, the exception is printed and
            // the click listener below is not attached for this bind.
            loadImage(content);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The purchase check runs on every click, not once at bind, so a purchase made
                    // while the row is visible counts on the next tap.
                    WSBillingHelper.checkIfPurchased(mActivity, content, false, new WSBillingHelper.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            // Bought content opens just as content that cannot be bought does;
                            // both report the position captured at bind.
                            mItemClickListener.onItemClick(view, position);
                        }

                        @Override
                        public void onNotPurchased() {}

                        @Override
                        public void onNotPurchaseAble() {
                            mItemClickListener.onItemClick(view, position);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Outside the try, so a failed bind still sets the margin and tags the row.
        GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        itemView.setTag(this);
    }

    /**
     * The default load; ContentStripeViewHolder overrides it to set a scale type once the image
     * has loaded.
     */
    protected void loadImage(Content content) {
        GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage());
    }

    @Override
    public void onViewRecycled() {

    }
}
