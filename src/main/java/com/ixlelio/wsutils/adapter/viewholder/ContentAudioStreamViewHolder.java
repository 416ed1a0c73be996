/*
 * Binds one audio-stream Content to a row with artwork, title, subtitle and a status area. The
 * status area shows a play icon, an animated equalizer or a loading indicator. The constructor
 * finds the child views and applies the black colour scheme when that scheme is active. Each bind
 * clears and reloads the artwork, fills the texts and margins, and wires both the row and its play
 * button through the purchase check before they reach the ContentAdapter listener. The loading and
 * playing flags on the Content pick the status view, so the row shows playback state only as of
 * its latest bind.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.gntutils.external.EqualizerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.WSBillingHelper;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ContentAudioStreamViewHolder extends GNTViewHolder {
    private TextView mStreamTitle;
    private TextView mStreamSubTitle;
    private TextView mRadioPosition;
    private ImageView mImage;

    private ImageView mPlayIcon;
    private EqualizerView mEqualizer;
    private View mLoadingIcon;

    private boolean mHasTopMargin;
    private int mTopMargin;

    private WSMainActivity mActivity;

    private ContentAdapter.OnItemClickListener mItemClickListener;

    private boolean mIsOrdered;
    private View mPlayButton;

    public ContentAudioStreamViewHolder(View itemView, WSMainActivity activity, boolean is_ordered, boolean has_top_margin, int top_margin, ContentAdapter.OnItemClickListener listener) {
        super(itemView);
        mActivity = activity;
        mIsOrdered = false;
        mHasTopMargin = has_top_margin;
        mItemClickListener = listener;
        mTopMargin = top_margin;

        mImage = (ImageView) itemView.findViewById(R.id.image);

        mPlayIcon = (ImageView) itemView.findViewById(R.id.stream_play_icon);
        mLoadingIcon = itemView.findViewById(R.id.stream_loading_icon);

        mStreamTitle = (TextView) itemView.findViewById(R.id.stream_title);
        mStreamSubTitle = (TextView) itemView.findViewById(R.id.stream_sub_title);
        mEqualizer = (EqualizerView) itemView.findViewById(R.id.equalizer_view);
        mPlayButton = itemView.findViewById(R.id.action_play);

        //Style
        int background_color = ResourcesCompat.getColor(mActivity.getResources(), R.color.BlackTransparentAA, null);
        // Only the black scheme recolours the equalizer with the primary colour and darkens the
        // row background; other schemes keep the layout's defaults.
        if(GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)){
            mEqualizer.setBarColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
            itemView.setBackgroundColor(background_color);
        }
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {

        final Content content = (Content) object;
        try {
            // Clearing first keeps a reused row from showing the previous stream's artwork while
            // the new image loads.
            mImage.setImageBitmap(null);
            Transformation transformation = new RoundedCornersTransformation(30, 5);

            // The artwork is resized to a square whose side is the stream_list_item_height
            // dimension, cut to whole pixels.
            int width_height = (int)mActivity.getResources().getDimension(R.dimen.stream_list_item_height);
            Picasso.with(mActivity).load(content.getImage()).transform(transformation).resize(width_height, width_height).into(mImage);

            GNTBaseUtils.setText(mStreamTitle, content.getTitle());
            GNTBaseUtils.setText(mStreamSubTitle, content.getSubtitle());
            GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap reaches the listener only when the content is purchased or cannot
                    // be purchased; an unpurchased item's tap ends here. The position passed on is
                    // the one captured at bind time.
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

            // The play button follows the same purchase rule but reports
            // ContentAdapter.ACTION_PLAY, with the button as the view.
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    WSBillingHelper.checkIfPurchased(mActivity, content, false, new WSBillingHelper.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            mItemClickListener.onActionClick(view, ContentAdapter.ACTION_PLAY, position);
                        }

                        @Override
                        public void onNotPurchased() { }

                        @Override
                        public void onNotPurchaseAble() {
                            mItemClickListener.onActionClick(view, ContentAdapter.ACTION_PLAY, position);
                        }
                    });

                }
            });

            //Set Equalizer status
            if(!content.isLoading()) {
                // When the item is not loading, the loading indicator hides and the playing flag
                // chooses between the equalizer and the play icon.
                mLoadingIcon.setVisibility(View.GONE);
                //Set Equalizer Status
                if (content.isPlaying()) {
                    mEqualizer.setVisibility(View.VISIBLE);
                    mEqualizer.animateBars();

                    mPlayIcon.setVisibility(View.GONE);
                } else {
                    mEqualizer.setVisibility(View.GONE);
                    // Stopping the bars matters on a reused row whose earlier item was playing, so
                    // no animation keeps running on a hidden view.
                    mEqualizer.stopBars();

                    mPlayIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // While the item is loading, only the loading indicator shows, whatever the
                // playing flag says.
                mEqualizer.setVisibility(View.GONE);
                mEqualizer.stopBars();
                mPlayIcon.setVisibility(View.GONE);
                mLoadingIcon.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) { e.printStackTrace(); }


        // The tag points back to this holder.
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {

    }
}
