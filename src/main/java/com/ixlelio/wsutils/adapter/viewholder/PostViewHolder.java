/*
 * Binds one timeline post into a feed row. The TimelineObject's JSON payload is parsed into a
 * Post, and its user, text, counters, media and button states are written into views that the
 * constructor looks up once. Taps are not handled here. They are forwarded to the adapter's
 * OnItemEventListener as item clicks or as action events that carry the post id, a WSGlobals
 * action code and the row position. Descriptions that contain URLs pass through setLinkIdentifier
 * and then setTextViewHTML, which turn each URL into a link that opens through WSFragmentActivity.
 * Holders are reused, so each bind clears the images and resets visibility, tint and line limits
 * before it applies the new post.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTColorUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTTimeUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.gntutils.regex.GNTRegex;
import com.ixlelio.gntutils.widgets.GNTTextView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.TimelineObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.util.List;

public class PostViewHolder extends GNTViewHolder {

    private TextView mPostUserName;
    private TextView mPostContent;
    private GNTTextView mPostContentUrl;
    private TextView mPostTime;

    private TextView mPostLikeCount;
    private TextView mPostCommentCount;
    private TextView mPostUrlText;
    private TextView mPostUrlBase;
    private ImageView mPostImage;
    private ImageView mPostUserImage;
    private ImageView mIndicator;
    private ImageView mButtonLike;
    private ImageView mButtonComment;
    private ImageView mButtonMore;

    private Activity mActivity;
    private AppCompatActivity mAppActivity;
    private GNTBaseRecyclerViewAdapter.OnItemEventListener mItemClickListener;
    /**
     * Post from the latest bind. setLinks reads it, and it becomes the row's tag.
     */
    private Post mPost;

    private boolean mHasTopMargin;

    private int mWidth = 0;
    private int mHeight = 0;

    private View mPostContentLayout;
    private View mPostContentImageLayout;
    private View mPostUrlContent;

    public PostViewHolder(View itemView, Activity activity, boolean has_top_margin,
                          GNTBaseRecyclerViewAdapter.OnItemEventListener listener) {

        super(itemView);

        mActivity = activity;
        // The constructor throws ClassCastException unless the activity is an AppCompatActivity.
        // The cast copy is what link taps pass to WSFragmentActivity.
        mAppActivity = (AppCompatActivity)activity;
        mItemClickListener = listener;
        mHasTopMargin = has_top_margin;

        // Measured once, at construction. mWidth is the screen width in pixels and mHeight is half
        // of it, so a 1080-pixel-wide screen gives 540.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        mWidth = displayMetrics.widthPixels;
        mHeight = mWidth / 2;

        mPostUserName = (TextView) itemView.findViewById(R.id.user_name);
        mPostContent = (TextView) itemView.findViewById(R.id.content_text);
        mPostContentUrl = (GNTTextView) itemView.findViewById(R.id.content_urls);
        mPostTime = (TextView) itemView.findViewById(R.id.time);
        mPostLikeCount = (TextView) itemView.findViewById(R.id.num_likes);
        mPostCommentCount = (TextView) itemView.findViewById(R.id.num_comments);
        mPostUrlText = (TextView) itemView.findViewById(R.id.url_text);
        mPostUrlBase = (TextView) itemView.findViewById(R.id.url_base);
        mPostImage = (ImageView) itemView.findViewById(R.id.image);
        mPostUserImage = (ImageView) itemView.findViewById(R.id.user_image);
        mIndicator = (ImageView) itemView.findViewById(R.id.video_indicator);
        mButtonLike = (ImageView) itemView.findViewById(R.id.button_like);
        mButtonComment = (ImageView) itemView.findViewById(R.id.button_comment);
        mButtonMore = (ImageView) itemView.findViewById(R.id.button_more);

        mPostContentLayout = itemView.findViewById(R.id.content_layout);
        mPostContentImageLayout = itemView.findViewById(R.id.content_image_layout);
        mPostUrlContent = itemView.findViewById(R.id.url_content);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {

        TimelineObject timeline_object = (TimelineObject)object;
        // The post arrives as JSON inside the timeline object and is parsed again on every bind.
        final Post post = new Gson().fromJson(timeline_object.getObject(), Post.class);
        mPost = post;

        // Any exception or error in the steps below is only printed by the catch at the end. A
        // post that fails leaves the row partly bound rather than stopping the list.
        try {
            String user_image;
            String user_name;

            // Posts whose origin is "EXT" show the originating user's image and full name. All
            // other posts show the poster's own image and screen name.
            if (post.getOrigin().equals("EXT")) {
                user_image = post.getOrigin_user_image();
            } else {
                user_image = post.getUser_image();
            }

            if (post.getOrigin().equals("EXT")) {
                user_name = post.getOrigin_user_full_name();
            } else {
                user_name = post.getUser_screenname();
            }

            // A recycled holder still shows the previous post's pictures, so they are cleared
            // before any new load starts.
            mPostImage.setImageDrawable(null);
            mPostUserImage.setImageDrawable(null);
            mIndicator.setVisibility(View.GONE);

            mPostUserName.setText(user_name);
            mPostContentLayout.setBackgroundColor(Color.TRANSPARENT);

            // Text with at least one URL goes through setTextViewHTML so its links become
            // clickable. Otherwise the description is rendered as HTML directly. An
            // IndexOutOfBoundsException here is caught locally, so the rest of the row still
            // binds.
            try {

                if (GNTRegex.extractUrls(mPost.getDescription()).size() > 0) {
                    setTextViewHTML(mPostContent, mPost.getDescription());
                }
                else {
                    mPostContent.setText(Html.fromHtml(mPost.getDescription()));
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            mPostTime.setText(GNTTimeUtils.getTimeString(post.getCreated()));
            mPostLikeCount.setText(String.valueOf(post.getNum_likes()));
            mPostCommentCount.setText(String.valueOf(post.getNum_comments()));

            // With a null user image the avatar stays empty, since it was cleared above.
            if (user_image != null) {
                Picasso.with(mActivity)
                        .load(user_image)
                        .into(mPostUserImage);
            }
            mIndicator.setVisibility(
                    post.getType().equals("VID") ? View.VISIBLE : View.GONE
            );

            // Each handler captures the position given to this bind and reports that value when
            // tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(view, position);
                    }
                }
            });

            mButtonMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopUp(view, post, position);
                }
            });

            // Like and comment taps only report an action event. The heart, tint and counts change
            // only when the row is bound again.
            mButtonLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onActionEvent(null, post.getId(),
                            WSGlobals.ACTION_LIKE, position, null);
                }
            });

            mButtonComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onActionEvent(null, post.getId(),
                            WSGlobals.ACTION_COMMENT, position, null);
                }
            });

            // Only a liked value of exactly 1 counts as liked. Both branches set the icon, the
            // filter and the count color, so a reused row never keeps the previous post's like
            // styling.
            if (post.getLiked() == 1) {
                mButtonLike.setImageResource(R.drawable.heart);
                mButtonLike.setColorFilter(WSSettings.defaultSettings
                                .getStyle().getColors().getAccent_color(),
                        android.graphics.PorterDuff.Mode.SRC_ATOP);
                mPostLikeCount.setTextColor(WSSettings.defaultSettings.getStyle().getColors().getAccent_color());
            }

            else {
                mButtonLike.setImageResource(R.drawable.heart_o);
                mButtonLike.setColorFilter(null);
                mPostLikeCount.setTextColor(mActivity.getResources().getColor(R.color.BackgroundColor));
            }

            // Any comment count above zero tints the icon and the count with the accent color.
            // Zero clears the tint.
            if (post.getNum_comments() > 0) {
                mButtonComment.setColorFilter(WSSettings.defaultSettings
                                .getStyle().getColors().getAccent_color(),
                        android.graphics.PorterDuff.Mode.SRC_ATOP);
                mPostCommentCount.setTextColor(WSSettings.defaultSettings.getStyle().getColors().getAccent_color());
            } else {
                mButtonComment.setColorFilter(null);
                mPostCommentCount.setTextColor(mActivity.getResources().getColor(R.color.BackgroundColor));
            }

            // The URL preview block stays hidden for every post type. The image area and the text
            // length are reset, as a reused holder may carry them from its previous post.
            mPostUrlContent.setVisibility(View.GONE);
            mPostContentImageLayout.setVisibility(View.VISIBLE);
            mPostContent.setMaxLines(Integer.MAX_VALUE);

            // Video and picture posts cap the text at three lines, and content holds the image
            // address. With empty content the image area stays visible but blank.
            if (post.getType().equals("VID") || post.getType().equals("PIC")) {

                mPostContent.setMaxLines(3);
                if (post.getContent() != null && !post.getContent().equals("")) {

                    // A random color based on the primary color fills the image until loading
                    // ends.
                    mPostImage.setImageDrawable(GNTColorUtils.getRandomColoredDrawable(WSSettings
                            .defaultSettings.getStyle().getColors().getPrimary_color()));

                    GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mPostImage, post.getContent(), new Callback() {
                        @Override
                        public void onSuccess() {

                            // The video indicator is set visible again once the thumbnail has
                            // loaded.
                            if (post.getType().equals("VID")) {
                                mIndicator.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError() {
                            // A failed image load is reported to the listener as
                            // ACTION_LOADING_FAILED for this post and position.
                            mItemClickListener.onActionEvent(null, post.getId(),
                                    WSGlobals.ACTION_LOADING_FAILED, position, null);
                        }
                    });

                    mPostImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fullscreen requests pass the whole row view along with the post id.
                            mItemClickListener
                                    .onActionEvent(itemView, post.getId(), WSGlobals.ACTION_VIEW_FULLSCREEN, position, null);
                        }
                    });

                }

            }

            else if (post.getType().equals("URL")) {

                mPostUrlContent.setVisibility(View.GONE);

                if (post.getContent() != null && !post.getContent().equals("")) {

                    // Here a failed load shows the no_image drawable and nothing is reported to
                    // the listener.
                    Picasso.with(mActivity).load(post.getContent()).error(R.drawable.no_image).into(mPostImage);
                }

                else {
                    mPostContentImageLayout.setVisibility(View.GONE);
                }

                // getAuthority keeps only the host part of content_url, with any user info and
                // port, and drops the scheme and path.
                mPostUrlBase.setText(URI.create(post.getContent_url()).getAuthority());
                mPostUrlText.setText(post.getContent_title());

                mPostImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In link posts, tapping the image counts as a click on the whole row.
                        mItemClickListener.onItemClick(v, position);
                    }
                });
            }

            else {
                // Post types other than VID, PIC and URL show no image area.
                mPostContentImageLayout.setVisibility(View.GONE);
            }

            GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position,
                    1);

        } catch (Throwable t) {
            t.printStackTrace();
        }

        // This sits outside the try, so the row is tagged with the parsed post even when binding
        // stopped early.
        itemView.setTag(mPost);
    }

    @Override
    public void onViewRecycled() {

    }

    /**
     * Collects every URL in the description with one line each, so URLs A and B give "A\nB\n". It
     * shows that list in mPostContentUrl with primary-colored links. It also strips each URL from
     * mPost's description, so it changes the bound post and relies on mPost having been set by a
     * bind.
     */
    private void setLinks() {

        List<String> url_list = GNTRegex.extractUrls(mPost.getDescription());
        String pre_url = "";
        String post_url = "\n";
        String url = "";
        for (int count = 0; count < url_list.size(); count++) {

            url = url.concat(pre_url.concat(url_list.get(count)).concat(post_url));

            if (url_list.size() > 0) {
                mPost.setDescription(
                        mPost.getDescription().replace(url_list.get(count), "")
                );
            }
        }

        mPostContentUrl.setText(url);
        mPostContentUrl.setLinkTextColor(GNTDefaultSettings.getInstance()
                .getStyle().getColors().getPrimary_color());
    }

    /**
     * Inflates the timeline option menu on the tapped view. Whichever item is chosen, the listener
     * reports ACTION_REPORT_ABUSE for the post, and returning true marks the click as handled.
     */
    private void showPopUp(View v, final Post post, final int position) {

        PopupMenu popup = new PopupMenu(mActivity, v);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                mItemClickListener.onActionEvent(null, post.getId(), WSGlobals.ACTION_REPORT_ABUSE, position, null);
                return true;
            }
        });

        popup.inflate(R.menu.timeline_option_menu);
        popup.show();
    }

    /**
     * Start, end and flags are read before the URLSpan is removed, because a removed span no
     * longer has a position. The new ClickableSpan covers the same range with the same flags and
     * opens the address through WSFragmentActivity.launchHTMLFromUrl instead of the default link
     * handling.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {

        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {

                WSFragmentActivity.launchHTMLFromUrl(mAppActivity, span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Converts the anchored HTML to spans and replaces each URLSpan with a clickable one through
     * makeLinkClickable. It then sets the link color from the app style: primary color under the
     * BLACK color scheme, and the text-and-icons color otherwise.
     */
    private void setTextViewHTML(TextView text, String html) {
        String str_url = setLinkIdentifier(html);
        if (str_url != null) {
            CharSequence sequence = Html.fromHtml(str_url);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls) {
                makeLinkClickable(strBuilder, span);
            }
            text.setText(strBuilder);
            text.setLinksClickable(true);
            GNTDefaultSettings.GNTAppStyle style = GNTDefaultSettings.getInstance().getStyle();
            if (style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {

                text.setLinkTextColor(GNTDefaultSettings.getInstance().getStyle()
                        .getColors().getPrimary_color());
            }
            else {
                text.setLinkTextColor(GNTDefaultSettings.getInstance().getStyle()
                        .getColors().getText_icons_color());
            }
            // LinkMovementMethod is what delivers taps to the ClickableSpans. Without it the links
            // would show but not respond.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Wraps each URL that GNTRegex.extractUrls finds in an anchor whose href and text are both the
     * URL. It also turns newlines into <br /> tags, because Html.fromHtml treats a plain newline
     * as whitespace. For example, "see U\nok" with one URL U becomes "see <a href='U'>U</a><br
     * />ok". With no URLs the text comes back unchanged, newlines included.
     */
    private String setLinkIdentifier(String original) {

        List<String> url_list = GNTRegex.extractUrls(original);

        for (int count = 0; count < url_list.size(); count++) {

            original = original.replace(url_list.get(count),
                    "<a" + " " + "href='" + url_list.get(count) + "'>" + url_list.get(count) +
                            "</a>").replace("\n", "<br />");
        }

        return original;
    }
}
