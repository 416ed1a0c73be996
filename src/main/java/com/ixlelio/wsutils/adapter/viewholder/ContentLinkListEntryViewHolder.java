/*
 * Binds one Content to a list row with a title, subtitle and image, and sends taps through the
 * purchase check. The constructor stores the settings and finds the child views. onBindViewHolder
 * fills the views, applies margins and sets the click handler.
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

public class ContentLinkListEntryViewHolder extends GNTViewHolder {
    private WSMainActivity mActivity;
    private boolean mHasTopMargin;
    private int mTopMargin;
    private ContentAdapter.OnItemClickListener mItemClickListener;

    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mImage;

    public ContentLinkListEntryViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin, int top_margin, final ContentAdapter.OnItemClickListener listener) {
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
            // The image is loaded with a light placeholder.
            GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage());

            GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The listener is called only when the content is purchased or cannot be
                    // purchased; an unpurchased item's tap ends here. The tapped view and the
                    // bind-time position are passed on.
                    WSBillingHelper.checkIfPurchased(mActivity, content, false, new WSBillingHelper.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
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
            // A failure is printed and binding jumps to the tag, so the row can keep views from an
            // earlier item.
            ex.printStackTrace();
        }

        // Unlike the stream and location holders, this tag is the Content item itself, not the
        // holder.
        itemView.setTag(content);
    }

    @Override
    public void onViewRecycled() {

    }
}
