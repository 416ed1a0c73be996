/*
 * Binds one song row with a large blurred backdrop. Picasso loads the content image twice: once as
 * a square cover, and once blurred across the display width as the background. Title, subtitle,
 * margin and click handling follow. Row taps and the play button pass through a purchase check,
 * buy buttons go straight to the adapter's listener, and the preview control switches between
 * loading, playing and idle. The constructor looks up the child views once and fixes the overlay
 * color and alpha; each bind resets everything else because holders are reused.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.app.Activity;
import android.graphics.Point;
import android.support.annotation.ColorInt;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.BlurTransformation;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ContentSongWithAudioViewHolder extends GNTViewHolder
{
    private static final String TAG = Activity.class.getName();

    private WSMainActivity mActivity;
    private boolean mHasTopMargin;
    private int mTopMargin;
    private ContentAdapter.OnItemClickListener mItemClickListener;

    private ImageView mImage;
    private ImageView mBackgroundImage;
    private RelativeLayout mBackground;
    private ImageView mPlayIcon;
    private View mLoadingIcon;
    private TextView mStreamTitle;
    private TextView mStreamSubTitle;

    private EqualizerView mEqualizer;

    private View mPlayButton;
    private final View mItunesBuy;
    private final View mAmazonBuy;

    public ContentSongWithAudioViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin,
                                          int top_margin, ContentAdapter.OnItemClickListener listener) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = has_top_margin;
        this.mItemClickListener = listener;
        this.mTopMargin = top_margin;

        mImage = (ImageView) itemView.findViewById(R.id.image);
        mBackgroundImage = (ImageView) itemView.findViewById(R.id.background_image);
        mBackground = (RelativeLayout) itemView.findViewById(R.id.over_layout);

        mPlayIcon = (ImageView) itemView.findViewById(R.id.stream_play_icon);
        mLoadingIcon = itemView.findViewById(R.id.stream_loading_icon);
        mStreamTitle = (TextView) itemView.findViewById(R.id.stream_title);
        mStreamSubTitle = (TextView) itemView.findViewById(R.id.stream_sub_title);
        mEqualizer = (EqualizerView) itemView.findViewById(R.id.equalizer_view);
        mPlayButton = itemView.findViewById(R.id.action_play);
        mItunesBuy = itemView.findViewById(R.id.itunes_buy);
        mAmazonBuy = itemView.findViewById(R.id.amazon_buy);

        // Under the BLACK color scheme the equalizer bars take the style's primary color;
        // otherwise the bar color is left unchanged.
        if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
            mEqualizer.setBarColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
        }

        // The overlay gets a transparent black from resources, and then a view alpha of 220/255,
        // about 0.86, on top of it, which makes it more see-through still.
        @ColorInt int background_color = ResourcesCompat.getColor(mActivity.getResources(), R.color.BlackTransparent88, null);
        mBackground.setBackgroundColor(background_color);

        mBackground.setAlpha(220f / 255f);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        final Content content = (Content) object;

        // Clears both images first, so a reused row does not show the previous song's artwork
        // while Picasso loads the new one.
        mImage.setImageBitmap(null);
        mBackgroundImage.setImageBitmap(null);

        // getDimension returns pixels as a float, and the cast truncates them. The cover is
        // requested as a square of the list item height, and the backdrop as the display width by
        // the preview height.
        int width_height = (int) mActivity.getResources().getDimension(R.dimen.stream_list_item_height);
        int background_height = (int) mActivity.getResources().getDimension(R.dimen.audio_preview_height);

        float blur_scaling = 0.1f;

        // Use display coodinates
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Full display width in pixels. On a 1080-pixel-wide display the backdrop is requested at
        // 1080 by the audio_preview_height dimension.
        int background_width = size.x;

        try {
            Picasso.with(mActivity).load(content.getImage()).resize(width_height, width_height).into(mImage);
            // Both success and error set the row visible, so the row's visibility after a bind
            // does not depend on whether the backdrop loaded.
            Picasso.with(mActivity).load(content.getImage()).resize(background_width, background_height)
                    .transform(new BlurTransformation(mActivity, 10, blur_scaling)).into(mBackgroundImage, new Callback() {
                @Override
                public void onSuccess() {
                    itemView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    itemView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            // A load failure is only logged; the text, margin and listeners below still run.
            Log.e(TAG, e.toString());
        }

        GNTBaseUtils.setText(mStreamTitle, content.getTitle());
        GNTBaseUtils.setText(mStreamSubTitle, content.getSubtitle());
        GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

        // Passes itemView to the listener, which is the tapped view because the listener is
        // attached to it.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WSBillingHelper.checkIfPurchased(mActivity, content, false, new WSBillingHelper.PurchaseCallback() {
                    @Override
                    public void onPurchased() {
                        mItemClickListener.onItemClick(itemView, position);
                    }

                    @Override
                    public void onNotPurchased() {
                        // void
                    }

                    @Override
                    public void onNotPurchaseAble() {
                        mItemClickListener.onItemClick(itemView, position);
                    }
                });
            }
        });

        // Uses the same purchase gate as the row tap, but reports ACTION_PLAY instead of an item
        // click.
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                WSBillingHelper.checkIfPurchased(mActivity, content, false, new WSBillingHelper.PurchaseCallback() {
                    @Override
                    public void onPurchased() {
                        mItemClickListener.onActionClick(view, ContentAdapter.ACTION_PLAY, position);
                    }

                    @Override
                    public void onNotPurchased() {
                        // void
                    }

                    @Override
                    public void onNotPurchaseAble() {
                        mItemClickListener.onActionClick(view, ContentAdapter.ACTION_PLAY, position);
                    }
                });
            }
        });

        // containsURL returns non-null when the content has a link of this kind. Buy buttons are
        // hidden otherwise, and their taps skip the purchase gate.
        if (content.containsURL("amazon_buy") != null) {
            mAmazonBuy.setVisibility(View.VISIBLE);
            mAmazonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onActionClick(view, ContentAdapter.ACTION_AMAZON, position);
                }
            });
        } else {
            mAmazonBuy.setVisibility(View.GONE);
        }

        if (content.containsURL("itunes_buy") != null) {
            mItunesBuy.setVisibility(View.VISIBLE);
            mItunesBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onActionClick(view, ContentAdapter.ACTION_ITUNES, position);
                }
            });
        } else {
            mItunesBuy.setVisibility(View.GONE);
        }

        // The preview control has three exclusive states: loading shows only the spinner, playing
        // shows the animated equalizer, and idle shows the play icon. Every branch sets each of
        // these views, so a recycled row never keeps another song's state.
        if (content.containsURL("audio_preview") != null) {
            mPlayButton.setVisibility(View.VISIBLE);

            if (!content.isLoading()) {
                mLoadingIcon.setVisibility(View.GONE);

                if (content.isPlaying()) {
                    mEqualizer.setVisibility(View.VISIBLE);
                    mEqualizer.animateBars();

                    mPlayIcon.setVisibility(View.GONE);
                } else {
                    mEqualizer.setVisibility(View.GONE);
                    mEqualizer.stopBars();

                    mPlayIcon.setVisibility(View.VISIBLE);
                }
            } else {
                mEqualizer.setVisibility(View.GONE);
                mEqualizer.stopBars();
                mPlayIcon.setVisibility(View.GONE);
                mLoadingIcon.setVisibility(View.VISIBLE);
            }
        } else {
            mPlayButton.setVisibility(View.GONE);
        }

        // The tag holds this holder rather than the Content.
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {
        // void
    }
}
