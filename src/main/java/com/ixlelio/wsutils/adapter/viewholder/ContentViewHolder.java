/*
 * A timeline view holder that shows a Content item in the post row layout. On every bind the
 * TimelineObject's getObject JSON is parsed into a Content with Gson. The row then gets its title,
 * its text (the content, or the subtitle when the content is empty), an optional image and the
 * like state through HeaderViewHolder.showLike. Row clicks go to onItemClick. The like button
 * sends ACTION_LIKE_CONTENT through onActionEvent with the content id. Layout parts that only
 * posts use are hidden once, in the constructor.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.TimelineObject;

/**
 * Timeline row for a Content item, in the post row layout: title, text, image and like state.
 * The post-only parts of the layout stay hidden.
 */
public class ContentViewHolder extends GNTViewHolder {
    private WSMainActivity mActivity;
    private boolean mHasTopMargin;
    /**
     * Row clicks check this for null, but the like button does not, so liking needs a listener
     * set.
     */
    private GNTBaseRecyclerViewAdapter.OnItemEventListener mItemClickListener;

    private TextView mTitle;
    private TextView mText;
    private ImageView mImage;
    private View mImageLayout;
    private ImageView mButtonLike;
    private TextView mLikeCount;

    public ContentViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin,
                             GNTBaseRecyclerViewAdapter.OnItemEventListener listener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = has_top_margin;
        mItemClickListener = listener;

        // The title goes into the view that the post layout uses for the user name.
        mTitle = (TextView) itemView.findViewById(R.id.user_name);
        mText = (TextView) itemView.findViewById(R.id.content_text);
        mImage = (ImageView) itemView.findViewById(R.id.image);
        mImageLayout = itemView.findViewById(R.id.content_image_layout);
        mButtonLike = (ImageView) itemView.findViewById(R.id.button_like);
        mLikeCount = (TextView) itemView.findViewById(R.id.num_likes);

        // These views are hidden once and never shown again by this holder. Each id must exist in
        // the inflated layout, or findViewById returns null and the constructor throws.
        int[] post_only = {R.id.user_image, R.id.time, R.id.content_urls, R.id.video_indicator, R.id.url_content,
                R.id.button_comment, R.id.num_comments, R.id.button_more};
        for (int id : post_only) {
            itemView.findViewById(id).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            // The JSON is parsed on every bind. A malformed string, or an object that is not a
            // TimelineObject, throws, and the catch then skips all the binding below.
            final Content content = new Gson().fromJson(((TimelineObject) object).getObject(), Content.class);

            GNTBaseUtils.setText(mTitle, content.getTitle());
            // Falls back to the subtitle when the content text is empty, for example when only a
            // title and subtitle are set.
            GNTBaseUtils.setText(mText, GNTBaseUtils.checkIfStringNotEmpty(content.getContent()) ? content.getContent() : content.getSubtitle());
            boolean has_image = GNTBaseUtils.checkIfStringNotEmpty(content.getImage());
            // The whole image block is hidden when there is no URL, so a reused row does not show
            // the previous item's image.
            mImageLayout.setVisibility(has_image ? View.VISIBLE : View.GONE);
            if (has_image) {
                GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mImage, content.getImage());
            }
            HeaderViewHolder.showLike(mActivity, mButtonLike, mLikeCount, content);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(view, position);
                    }
                }
            });
            mButtonLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the content id, the like action, the bound position and null as the
                    // last argument.
                    mItemClickListener.onActionEvent(view, content.getId(), WSGlobals.ACTION_LIKE_CONTENT, position, null);
                }
            });

            // Unlike the other rows, the margin is set inside the try, so a failed parse leaves
            // whatever margin the recycled view last had.
            GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tagged even when binding failed, so the row can always lead back to its holder.
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {

    }
}
