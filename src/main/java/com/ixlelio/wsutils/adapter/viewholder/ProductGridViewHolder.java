/*
 * Binds one fixed-size product cell. The constructor forces the item view's layout size to the
 * given width and height. Each bind then sets the title, loads the image at that same size and
 * forwards taps to the ProductAdapter listener with the cell's position. Errors while filling the
 * cell are only printed; margin and tag are applied regardless.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.ProductAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;

/**
 * One product cell of width x height pixels: the product's image and title.
 */
public class ProductGridViewHolder extends GNTViewHolder {
    private WSMainActivity mActivity;
    private int mWidth;
    private int mHeight;
    private boolean mHasTopMargin;
    private int mTopMargin;
    /**
     * This may be null; taps are then ignored.
     */
    private ProductAdapter.OnItemClickListener mItemClickListener;

    private TextView mTitle;
    private ImageView mImage;

    public ProductGridViewHolder(View itemView, WSMainActivity activity, int width, int height, boolean has_top_margin,
                                 int top_margin, ProductAdapter.OnItemClickListener listener) {
        super(itemView);
        mActivity = activity;
        mWidth = width;
        mHeight = height;
        mHasTopMargin = has_top_margin;
        mTopMargin = top_margin;
        mItemClickListener = listener;

        mTitle = (TextView) itemView.findViewById(R.id.title);
        mImage = (ImageView) itemView.findViewById(R.id.image);

        // The view must already carry layout params, as it does when inflated with a parent. A
        // view inflated without a parent returns null here, and the constructor throws.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = mWidth;
        params.height = mHeight;
        itemView.setLayoutParams(params);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        final Content content = (Content) object;
        try {
            GNTBaseUtils.setText(mTitle, content.getTitle());
            // The loader gets the same width and height that were set on the layout params, so the
            // image request matches the cell.
            GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage(), mWidth, mHeight);

            // Each bind replaces the listener, capturing this bind's position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(view, position);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Unlike the header rows, this overload also passes the adapter's top margin value.
        GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        itemView.setTag(this);
    }

    /**
     * This holder keeps nothing that needs releasing when it is recycled.
     */
    @Override
    public void onViewRecycled() {

    }
}
