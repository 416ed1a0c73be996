/*
 * Binds a feed's header row. The row can come from a Content or from a TimelineObject whose JSON
 * is decoded into one. It shows the title, subtitle, image, follower count, follow icon and like
 * state. Follow and like taps go to the adapter's listener with the content id, the action and the
 * bound position. showLike is static, so it can draw the like state without a holder instance. Any
 * exception during the bind is printed, and the view tag is still set.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.TimelineObject;

/**
 * Header row of a post feed or timeline: the app's root content with its follow and like state.
 * It gets the Content itself from PostAdapter and a TimelineObject holding its JSON from
 * TimelineAdapter. It sends only follow (9) and like (8) actions, never a row click, because the
 * fragments cast clicked rows to Post.
 */
public class HeaderViewHolder extends GNTViewHolder {
    private WSMainActivity mActivity;
    private boolean mHasTopMargin;
    /**
     * Both click handlers call this without a null check, so it must not be null.
     */
    private GNTBaseRecyclerViewAdapter.OnItemEventListener mItemClickListener;

    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mImage;
    private View mFollowLayout;
    private ImageView mFollowIcon;
    private TextView mFollowText;
    private ImageView mButtonLike;
    private TextView mLikeCount;

    public HeaderViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin,
                            GNTBaseRecyclerViewAdapter.OnItemEventListener listener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = has_top_margin;
        mItemClickListener = listener;

        mTitle = (TextView) itemView.findViewById(R.id.title);
        mSubTitle = (TextView) itemView.findViewById(R.id.sub_title);
        mImage = (ImageView) itemView.findViewById(R.id.image);
        mFollowLayout = itemView.findViewById(R.id.follow_layout);
        mFollowIcon = (ImageView) itemView.findViewById(R.id.follow_icon);
        mFollowText = (TextView) itemView.findViewById(R.id.follow_text);
        mButtonLike = (ImageView) itemView.findViewById(R.id.button_like);
        mLikeCount = (TextView) itemView.findViewById(R.id.num_likes);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            // Timeline rows hold the content as a JSON string, and each bind decodes it with a new
            // Gson. The click handlers capture this decoded copy, not the timeline's stored
            // object.
            final Content content = object instanceof TimelineObject
                    ? new Gson().fromJson(((TimelineObject) object).getObject(), Content.class)
                    : (Content) object;

            GNTBaseUtils.setText(mTitle, content.getTitle());
            GNTBaseUtils.setText(mSubTitle, content.getSubtitle());
            GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage());

            mFollowText.setText(String.format(mActivity.getString(R.string.num_follows), content.getNum_follows()));
            // The icon follows isFollowing on every bind, so a reused view never keeps the
            // previous row's follow state.
            mFollowIcon.setImageResource(content.isFollowing() ? R.drawable.ic_icon_person_following : R.drawable.ic_icon_person_follow);
            showLike(mActivity, mButtonLike, mLikeCount, content);

            // Both listeners are replaced on every bind. They capture content and position at bind
            // time, so a tap reports the position this row had when it was last bound.
            mFollowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onActionEvent(view, content.getId(), WSGlobals.ACTION_FOLLOW, position, null);
                }
            });
            mButtonLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onActionEvent(view, content.getId(), WSGlobals.ACTION_LIKE_CONTENT, position, null);
                }
            });

            // Unlike the other header holder, the margin call is inside the try, so an exception
            // earlier in the bind skips the margin too.
            GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is set after the try, so the tag is present even when binding failed.
        itemView.setTag(this);
    }

    /**
     * Only a liked value of exactly 1 counts as liked: filled heart and count in the accent colour,
     * otherwise the outline heart.
     */
    static void showLike(WSMainActivity activity, ImageView button, TextView count, Content content) {
        count.setText(String.valueOf(content.getNum_likes()));
        if (content.isLiked() == 1) {
            // The accent comes from the global default settings, which must be loaded before a
            // header binds. SRC_ATOP tints only the heart's drawn pixels with it.
            int accent = WSSettings.defaultSettings.getStyle().getColors().getAccent_color();
            button.setImageResource(R.drawable.heart);
            button.setColorFilter(accent, PorterDuff.Mode.SRC_ATOP);
            count.setTextColor(accent);
        } else {
            button.setImageResource(R.drawable.heart_o);
            // Holders are reused, so the filter must be cleared; otherwise a view last bound as
            // liked would keep the accent tint on the outline heart.
            button.setColorFilter(null);
            // The count colour is reset as well, because a reused view may still carry the accent
            // colour.
            count.setTextColor(activity.getResources().getColor(R.color.BackgroundColor));
        }
    }

    /**
     * There is nothing to release: the click listeners are replaced on the next bind anyway.
     */
    @Override
    public void onViewRecycled() {

    }
}
