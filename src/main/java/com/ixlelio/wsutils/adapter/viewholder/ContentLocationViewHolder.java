/*
 * Binds one location Content to a row that shows its image over a blurred copy of the same image,
 * with the title and subtitle on a translucent overlay. The constructor finds the views and gives
 * the overlay its starting colour and alpha. Each bind clears both images, sets the texts, starts
 * three image loads, applies margins and wires a click that goes through the purchase check. The
 * blurred load's callback makes the row visible in both outcomes, and on success it also changes
 * the overlay colour.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.app.Activity;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.BlurTransformation;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.WSBillingHelper;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ContentLocationViewHolder extends GNTViewHolder {
    private static final String TAG = Activity.class.getName();
    private WSMainActivity mActivity;

    private boolean mHasTopMargin;
    private int mTopMargin;

    private ContentAdapter.OnItemClickListener mItemClickListener;

    private ImageView mImage;
    private ImageView mBackgroundImage;
    private RelativeLayout mBackground;
    private TextView mTitle;
    private TextView mSubTitle;

    public ContentLocationViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin, int top_margin, ContentAdapter.OnItemClickListener listener) {
        super(itemView);

        mActivity = activity;
        mHasTopMargin = has_top_margin;
        mItemClickListener = listener;
        mTopMargin = top_margin;

        mImage = (ImageView) itemView.findViewById(R.id.image);
        mBackgroundImage = (ImageView) itemView.findViewById(R.id.background_image);
        mBackground = (RelativeLayout) itemView.findViewById(R.id.over_layout);
        mTitle = (TextView) itemView.findViewById(R.id.content_title);
        mSubTitle = (TextView) itemView.findViewById(R.id.content_subtitle);

        //Background with transparency
        int background_color = ResourcesCompat.getColor(mActivity.getResources(), R.color.BlackTransparent99, null);
        mBackground.setBackgroundColor(background_color);
        // 220/255 is about 0.86 opacity, applied on top of the colour set above.
        mBackground.setAlpha(220f / 255f);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        final Content content = (Content) object;
        // Both images are cleared so a reused row does not show the previous location while the
        // new one loads.
        mImage.setImageBitmap(null);
        mBackgroundImage.setImageBitmap(null);


        // A NullPointerException from the content or its texts is printed, and binding goes on
        // with the images.
        try {
            mTitle.setText(content.getTitle());
            mSubTitle.setText(content.getSubtitle());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        int width_height = (int)mActivity.getResources().getDimension(R.dimen.stream_list_item_height);
        try {
            Picasso.with(mActivity).load(content.getImage()).resize(width_height, width_height).into(mImage);

            // The background view first gets a plain resized image and then a blurred, unresized
            // one; both loads target the same view.
            Picasso.with(mActivity).load(content.getImage()).resize(width_height, width_height).into(mBackgroundImage);
            Picasso.with(mActivity).load(content.getImage())
                    .transform(new BlurTransformation(mActivity, 25, .1f))
                    .into(mBackgroundImage,
                            new Callback() {
                                // Both outcomes make the row visible.
                                @Override
                                public void onSuccess() {
                                    //Show item
                                    itemView.setVisibility(View.VISIBLE);
                                    // On success the overlay switches to the BlackTransparentAA
                                    // colour resource, replacing the colour set in the
                                    // constructor.
                                    mBackground.setBackgroundResource(R.color.BlackTransparentAA);
                                }

                                @Override
                                public void onError() {
                                    //Show item
                                    itemView.setVisibility(View.VISIBLE);
                                }
                            });
        } catch (Exception ex) {
            // A load failure is logged under TAG and does not stop the margin and click setup
            // below.
            Log.e(TAG, ex.toString());
        }

        GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Taps reach the listener only for purchased or non-purchasable content, with the
                // row view and the bind-time position.
                WSBillingHelper.checkIfPurchased(mActivity, content, false, new WSBillingHelper.PurchaseCallback() {
                    @Override
                    public void onPurchased() {
                        mItemClickListener.onItemClick(itemView, position);
                    }

                    @Override
                    public void onNotPurchased() {}

                    @Override
                    public void onNotPurchaseAble() {
                        mItemClickListener.onItemClick(itemView, position);
                    }
                });
            }
        });
        // The tag points back to this holder.
        itemView.setTag(this);

    }

    @Override
    public void onViewRecycled() {

    }
}
