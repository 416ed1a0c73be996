/*
 * Binds one song row: title, artist, cover image, an optional rank number, an optional vote
 * counter and button, buy links and an audio preview control. The constructor looks up every child
 * view once and fixes the flags for numbering and voting. Each bind then sets visibility and
 * listeners for every optional part from the Content, because the same holder is reused for other
 * songs. Row taps and the play button go through a purchase check before reaching the adapter's
 * listener, while vote and buy taps go to it directly. Errors while binding are caught and
 * printed.
 */
package com.ixlelio.wsutils.adapter.viewholder;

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

public class ContentSongEntryViewHolder extends GNTViewHolder
{
    private WSMainActivity mActivity;
    private boolean mHasTopMargin;
    private int mTopMargin;
    private ContentAdapter.OnItemClickListener mItemClickListener;

    private TextView mSongTitle;
    private TextView mArtistName;
    private TextView mSongPosition;

    /**
     * These are public, so any code holding this holder, which each bind stores as the row tag,
     * can reach the image and overlay.
     */
    public ImageView mBackgroundImage;
    public View mBackgroundOverlay;

    private TextView mVoteTextView;
    private TextView mVoteButton;
    private View mVoteLayout;

    private final EqualizerView mEqualizer;

    private final View mPlayButton;
    private final View mItunesBuy;
    private final View mAmazonBuy;

    private final ImageView mPlayIcon;
    private final View mLoadingIcon;
    private final View mBuyLayout;

    /**
     * Both are fixed per holder at construction: whether rows show a 1-based rank, and whether the
     * vote area is shown.
     */
    private boolean mIsOrdered;
    private boolean mIsVoteable;

    public ContentSongEntryViewHolder(View itemView, WSMainActivity activity,
                                      boolean is_ordered, boolean is_voteable,
                                      boolean has_top_margin, int top_margin,
                                      ContentAdapter.OnItemClickListener listener) {
        super(itemView);
        this.mActivity = activity;
        this.mIsOrdered = is_ordered;
        this.mIsVoteable = is_voteable;
        this.mHasTopMargin = has_top_margin;
        this.mTopMargin = top_margin;
        this.mItemClickListener = listener;

        mSongTitle = (TextView) itemView.findViewById(R.id.song_title);
        mArtistName = (TextView) itemView.findViewById(R.id.artist_name);
        mSongPosition = (TextView) itemView.findViewById(R.id.position);

        mBackgroundImage = (ImageView) itemView.findViewById(R.id.image);
        mBackgroundOverlay = itemView.findViewById(R.id.background_overlay);

        mVoteTextView = (TextView) itemView.findViewById(R.id.votes);
        mVoteButton = (TextView) itemView.findViewById(R.id.vote_button);
        mVoteLayout = itemView.findViewById(R.id.vote_layout);

        mEqualizer = (EqualizerView) itemView.findViewById(R.id.equalizer_view);
        mPlayButton = itemView.findViewById(R.id.action_play);
        mItunesBuy = itemView.findViewById(R.id.itunes_buy);
        mAmazonBuy = itemView.findViewById(R.id.amazon_buy);

        mPlayIcon = (ImageView) itemView.findViewById(R.id.stream_play_icon);
        mLoadingIcon = itemView.findViewById(R.id.stream_loading_icon);
        mBuyLayout = itemView.findViewById(R.id.buy_layout);

        // Under the BLACK color scheme the equalizer bars take the style's primary color;
        // otherwise the bar color is left unchanged.
        if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
            mEqualizer.setBarColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
        }
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        final Content content = (Content) object;

        try {
            GNTBaseUtils.setText(mSongTitle, content.getTitle());
            GNTBaseUtils.setText(mArtistName, content.getSubtitle());

            GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mBackgroundImage, content.getImage());

            if (mIsOrdered) {
                // The rank comes from the adapter position, so position 0 is shown as 1 through
                // the list_position string.
                mSongPosition.setText(mActivity.getString(R.string.list_position, position + 1));
                mSongPosition.setVisibility(View.VISIBLE);
            } else {
                mSongPosition.setVisibility(View.GONE);
            }

            if (mIsVoteable) {
                mVoteLayout.setVisibility(View.VISIBLE);

                // Only a count of exactly 1 uses the singular string; 0 and every larger count use
                // num_votes.
                if (content.getVoting().getCount() == 1) {
                    mVoteTextView.setText(String.format(mActivity.getString(R.string.num_vote), content.getVoting().getCount()));
                } else {
                    mVoteTextView.setText(String.format(mActivity.getString(R.string.num_votes), content.getVoting().getCount()));
                }

                // A voted value of 1 shows the already-voted text. The listener is cleared so a
                // reused holder cannot keep a vote listener from another song.
                if (content.getVoting().getVoted() == 1) {
                    mVoteButton.setOnClickListener(null);
                    mVoteButton.setText(mActivity.getString(R.string.already_voted));
                } else {

                    mVoteButton.setText(mActivity.getString(R.string.vote));

                    mVoteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reports ACTION_VOTE with the position captured at bind time, so the
                            // adapter's listener knows which control and row were hit.
                            mItemClickListener.onActionClick(view, ContentAdapter.ACTION_VOTE, position);
                        }
                    });
                }
            } else {
                mVoteLayout.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The tap reaches the listener only when the callback reports the item
                    // purchased or not purchasable; onNotPurchased ignores it.
                    WSBillingHelper.checkIfPurchased(mActivity, content, false, new WSBillingHelper.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            mItemClickListener.onItemClick(view, position);
                        }

                        @Override
                        public void onNotPurchased() {
                            // void
                        }

                        @Override
                        public void onNotPurchaseAble() {
                            mItemClickListener.onItemClick(view, position);
                        }
                    });
                }
            });

            // Uses the same purchase gate as the row tap, but reports ACTION_PLAY instead of an
            // item click.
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

            // containsURL returns non-null when the content has a link of this kind. Buy buttons
            // are hidden otherwise, and their taps skip the purchase gate.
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

            // The preview control has three exclusive states: loading shows only the spinner,
            // playing shows the animated equalizer, and idle shows the play icon. Every branch
            // sets each of these views, so a recycled row never keeps another song's state.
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

            // The whole buy area is shown when at least one of the preview, iTunes or Amazon links
            // exists, and is hidden only when none do.
            if (content.containsURL("audio_preview") != null || content.containsURL("itunes_buy") != null || content.containsURL("amazon_buy") != null) {
                mBuyLayout.setVisibility(View.VISIBLE);
            } else {
                mBuyLayout.setVisibility(View.GONE);
            }

            // This is inside the try, so an earlier exception skips the margin for this bind.
            GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tag holds this holder rather than the Content, and it is set even when binding
        // failed.
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {
        // void
    }
}
