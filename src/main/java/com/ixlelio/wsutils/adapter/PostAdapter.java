/*
 * Displays a list of posts in a RecyclerView as square grid tiles, full-width image stripes or
 * timeline cards, and shows any Content object in the list as a header item. The constructor
 * stores the display-type string, column count and margin flag, then calls resizeViews to turn the
 * screen size into the item width and height that every holder reads at bind time. getItemViewType
 * maps each list object to a view-type constant, onCreateViewHolder inflates the matching layout
 * and holder, and each holder's onBindViewHolder fills its views, starts Picasso image loads and
 * wires clicks that all go to the one shared mItemClickListener. Several of those handlers call
 * the listener without a null check, so a listener has to be set before taps or failed loads can
 * happen.
 */
package com.ixlelio.wsutils.adapter;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTColorUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTTimeUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.gntutils.regex.GNTRegex;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.adapter.viewholder.HeaderViewHolder;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Class that supports displaying Posts in timeline layout, stripe and grid view
 */
public class PostAdapter extends GNTBaseRecyclerViewAdapter
{
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; HEADER is
     * used only for Content objects, whatever the display type.
     */
    public static final int HEADER   = 3;
    public static final int GRID     = 0;
    public static final int TIMELINE = 1;
    public static final int STRIPES  = 2;

    /**
     * Column count for the grid, divisor for the item height in stripes and timeline, and the
     * number of grid tiles that get the top margin; resizeViews divides by it, so zero throws
     * ArithmeticException.
     */
    private int    mRowSize = 2;
    /**
     * Display-type string such as "wspostgrid" that picks both the sizing in resizeViews and the
     * item layout; a switch on a null String throws NullPointerException, so it must be set.
     */
    private String mDisplayType;
    private WSMainActivity mActivity;
    /**
     * Item size in pixels, recomputed by resizeViews and read by the inner holders when they size
     * and load images.
     */
    private int                        mWidth;
    private int                        mHeight;
    /**
     * Shared by every holder; HeaderViewHolder gets its own copy of this reference when it is
     * created.
     */
    private GNTBaseRecyclerViewAdapter.OnItemEventListener mItemClickListener;
    /**
     * When true, the first row of items gets a top margin and every other row has it removed; when
     * false, binding leaves margins alone.
     */
    private boolean                    mHasTopMargin;

    // The interface for item click listener
    public interface OnItemEventListener
    {
        public void onItemClick(View view, int position);

        public void onActionEvent(View view, String detailsId, int action, int position, String text);
    }

    // The constructor the PostAdapter
    public PostAdapter(WSMainActivity activity, String display_type, int row_size, boolean has_top_margin)
    {
        super();

        // The item list starts empty.
        mObjects = new ArrayList<>();
        mActivity = activity;

        mDisplayType = display_type;
        mRowSize = row_size;
        mHasTopMargin = has_top_margin;

        // Must run last, because it reads mActivity and mDisplayType, which are assigned just
        // above.
        resizeViews(mRowSize);
    }

    // Resize the views based on the column/row width
    public void resizeViews(int row_size)
    {
        // Example with a 1080-pixel-wide screen and row_size 2: stripes and timeline get 1080 by
        // 540, grid gets 540 by 540. The "...withheader" types are not listed here, so they fall
        // to the default and get the full screen size.
        mRowSize = row_size;
        // Get the metrics
        DisplayMetrics metrics = new DisplayMetrics();
        // Only the fields change; items that are already bound keep their old sizes until they are
        // bound again.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Compute the width/height of the view
        // depending on the display type
        switch (mDisplayType)
        {
            case "wspoststripes":
            case "wsposttimeline":
                mWidth = metrics.widthPixels;
                mHeight = mWidth / row_size;
                break;
            case "wspostgrid":
                mWidth = metrics.widthPixels / row_size;
                mHeight = mWidth;
                break;
            default:
                mWidth = metrics.widthPixels;
                mHeight = metrics.heightPixels;
                break;
        }
    }

    // Setter method for the item click listener
    public void setOnItemClickListener(final GNTBaseRecyclerViewAdapter.OnItemEventListener listener)
    {
        this.mItemClickListener = listener;
    }

    // Create view holder for each item
    @Override
    public GNTViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;
        GNTViewHolder holder;

        // Any code other than GRID, STRIPES or HEADER, including TIMELINE, gets the timeline
        // layout.
        switch (viewType)
        {
            case GRID:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_grid_item, parent, false);
                holder = new GridViewHolder(itemView);
                break;
            case STRIPES:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_stripe_item, parent, false);
                holder = new StripesViewHolder(itemView);
                break;
            case HEADER:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
                // The header holder receives the listener as it stands now, so a listener set
                // after this holder is created does not reach it.
                holder = new HeaderViewHolder(itemView, mActivity, mHasTopMargin, mItemClickListener);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_timeline_item, parent, false);
                holder = new TimelineViewHolder(itemView);
                break;
        }

        return holder;
    }


    /**
     * Passes recycling on to the holder so it can reset its own state; of the holders in this file
     * only StripesViewHolder does any work there.
     */
    @Override
    public void onViewRecycled(GNTViewHolder holder)
    {
        super.onViewRecycled(holder);
        holder.onViewRecycled();
    }

    @Override
    public ArrayList<Object> filterData(String constraint)
    {
        // Do nothing
        return null;
    }

    /**
     * Example for "wspoststripeswithheader" with a Content object at position 0 followed by posts:
     * position 0 is HEADER and each later position is STRIPES. An unknown display type gives
     * TIMELINE.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (!(mObjects.get(position) instanceof Content))
        {
            switch (mDisplayType)
            {
                case "wspoststripes":
                case "wspoststripeswithheader":
                    return STRIPES;
                case "wspostgrid":
                    return GRID;
                case "wsposttimeline":
                case "wsposttimelinewithheader":
                    return TIMELINE;
                default :
                    return TIMELINE;
            }
        }
        else
            return HEADER;
    }

    /**
     * Square tile that shows the post image with an origin icon and a video indicator.
     */
    public class GridViewHolder extends GNTViewHolder
    {
        private ImageView mImage;
        private ImageView mIcon;
        private ImageView mIndicator;

        public GridViewHolder(View itemView)
        {
            super(itemView);

            mImage = (ImageView) itemView.findViewById(R.id.post_image);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mIndicator = (ImageView) itemView.findViewById(R.id.video_indicator);
        }

        @Override
        public void onBindViewHolder(Object object, final int position)
        {
            // Every non-Content object reaches this cast, so anything that is not a Post throws
            // ClassCastException.
            final Post post = (Post) object;

            // Posts of any other type leave the tile's views exactly as the previous bind left
            // them.
            if (post.getType().equals("VID") || post.getType().equals("PIC"))
            {
                // Both overlays are hidden until the image has loaded; onSuccess shows them again.
                mIcon.setVisibility(View.GONE);
                mIndicator.setVisibility(View.GONE);
                // nextFloat gives a value in [0, 1), so each bind passes a different random factor
                // to GNTColorUtils.lighter and gets a differently shaded placeholder.
                Random rnd = new Random();
                float lightness = rnd.nextFloat();
                Drawable drawable = new ColorDrawable(GNTColorUtils.lighter(WSSettings.defaultSettings.getStyle().getColors().getPrimary_color(), lightness));


                // Clears the bitmap so a recycled tile does not keep the previous post's image
                // while the new one loads.
                mImage.setImageBitmap(null);
                // The image is decoded at half the tile size, for example 270 by 270 for a
                // 540-pixel tile, and centerCrop needs that resize; the layout params below
                // stretch it back to full tile size.
                Picasso.with(mActivity)
                        .load(post.getContent()).centerCrop()
                        .resize(mWidth / 2, mHeight / 2)
                        .error(R.drawable.no_image)
                        .placeholder(drawable)
                        .into(mImage, new Callback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                mIcon.setVisibility(View.VISIBLE);
                                // Instagram, Twitter and Facebook origins get their own icon; any
                                // other origin hides the icon again.
                                if (post.getOrigin_name().equals("INSTAGRAM"))
                                {
                                    mIcon.setImageResource(R.drawable.instagram);
                                }
                                else if (post.getOrigin_name().equals("TWITTER"))
                                {
                                    mIcon.setImageResource(R.drawable.twitter);
                                }
                                else if (post.getOrigin_name().equals("FACEBOOK"))
                                {
                                    mIcon.setImageResource(R.drawable.facebook);
                                }
                                else
                                {
                                    mIcon.setVisibility(View.GONE);
                                }

                                // The video indicator is shown only after a successful load, and
                                // the hide at the start of the bind covers non-video posts.
                                if (post.getType().equals("VID"))
                                {
                                    mIndicator.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError()
                            {
                                // On a failed load the listener is notified with the post id, and
                                // then the post is removed from the list wherever it now stands
                                // (a second failed load of the same post finds it gone).
                                mItemClickListener.onActionEvent(null, post.getId(), WSGlobals.ACTION_LOADING_FAILED, position, null);
                                if (contains(post)) remove(indexOf(post));
                            }
                        });

                // Gives the image the full tile size, which is square in grid mode because mHeight
                // equals mWidth.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);

                mImage.setLayoutParams(params);

                itemView.setTag(post);
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The click handler checks for a null listener, unlike onError above.
                        if (PostAdapter.this.mItemClickListener != null)
                        {
                            PostAdapter.this.mItemClickListener.onItemClick(view, position);
                        }
                    }
                });

                if (mHasTopMargin)
                {
                    // With a top margin, only the first row gets it; for example, with three
                    // columns, positions 0, 1 and 2. The else branch is needed because a recycled
                    // view may still carry the margin.
                    if (position < mRowSize)
                    {
                        GNTBaseRecyclerViewAdapter.setTopMargin(itemView, mActivity);
                    }
                    else
                    {
                        GNTBaseRecyclerViewAdapter.removeTopMargin(itemView);
                    }
                }
            }
        }

        @Override
        public void onViewRecycled()
        {

        }
    }

    /**
     * Full-width stripe: the post image under a translucent overlay, with a link caption for URL
     * posts.
     */
    public class StripesViewHolder extends GNTViewHolder
    {
        public ImageView mImage;
        private TextView mPostUrlText;
        private TextView mPostUrlBase;
        private View     mPostUrlContent;
        private View     mStripOverlay;

        public StripesViewHolder(View itemView)
        {
            super(itemView);

            mImage = (ImageView) itemView.findViewById(R.id.post_image);
            mPostUrlContent = itemView.findViewById(R.id.post_url_content);
            mPostUrlText = (TextView) itemView.findViewById(R.id.post_url_text);
            mPostUrlBase = (TextView) itemView.findViewById(R.id.post_url_base);
            mStripOverlay = itemView.findViewById(R.id.stripe_overlay);

            // 120/255 is about 0.47, so the overlay lets roughly half of the image show through.
            float alpha = 120 / 255f;
            mStripOverlay.setAlpha(alpha);
        }

        @Override
        public void onBindViewHolder(Object object, final int position)
        {
            // Any exception stops the bind at that point and is only printed, so the views keep
            // whatever was set before the failure.
            try
            {
                final Post post = (Post) object;

                //Check if the url field exists
                if (!post.getContent_url().matches(" ]*"))
                {
                    GNTBaseUtils.setText(mPostUrlText, post.getContent_title());
                    // getAuthority returns only the host part of the URL, plus any port.
                    // URI.create throws IllegalArgumentException on a malformed URL, which the
                    // catch below absorbs, so the image load and click wiring are skipped.
                    GNTBaseUtils.setText(mPostUrlBase, URI.create(post.getContent_url()).getAuthority());
                    // Only URL posts show the caption block; other types hide it.
                    mPostUrlContent.setVisibility(post.getType().equals("URL") ? View.VISIBLE : View.GONE);
                }

                // Example with mWidth 1080: the helper receives 720.0 and 540.
                GNTBaseUtils.loadImageWithLightPlaceholderDeepScale(mActivity, mImage, post.getContent(), ((double) mWidth / 1.5), mWidth / 2,
                                                                    new Callback()
                                                                    {
                                                                        @Override
                                                                        public void onSuccess()
                                                                        {
                                                                            // Applies center crop on success; onViewRecycled
                                                                            // resets the matrix before the holder shows another
                                                                            // post.
                                                                            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                                            Matrix matrix = mImage.getImageMatrix();
                                                                            matrix.postTranslate(0, 0);
                                                                            mImage.setImageMatrix(matrix);
                                                                        }

                                                                        @Override
                                                                        public void onError()
                                                                        {
                                                                            // Unlike the grid tile, a failed stripe load only
                                                                            // notifies the listener and keeps the post in the
                                                                            // list.
                                                                            mItemClickListener.onActionEvent(null, post.getId(), WSGlobals.ACTION_LOADING_FAILED, position, null);
                                                                        }
                                                                    });

                // Stripes tag the view with the holder itself, while the grid and timeline holders
                // tag it with the Post.
                itemView.setTag(this);
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (mItemClickListener != null)
                        {
                            mItemClickListener.onItemClick(view, position);
                        }
                    }
                });

                GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public void onViewRecycled()
        {
            // Resets the image matrix to identity so the next post starts without the previous
            // one's transform.
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Matrix matrix = mImage.getImageMatrix();
            matrix.reset();
            mImage.setImageMatrix(matrix);
        }

    }

    /**
     * Timeline card showing the author, text, time, like and comment counts, like, comment and
     * more buttons, and either an image, a link preview or nothing.
     */
    public class TimelineViewHolder extends GNTViewHolder
    {
        private TextView   mPostUserName;
        private TextView   mPostContent;
        private TextView   mPostTime;
        private TextView   mPostLikeCount;
        private TextView   mPostCommentCount;
        private TextView   mPostUrlText;
        private TextView   mPostUrlBase;
        private ImageView  mPostImage;
        private ImageView  mPostUserImage;
        private ImageView  mIndicator;
        private ImageView  mButtonLike;
        private ImageView  mButtonComment;
        private ImageView  mButtonMore;
        private       View mPostUrlContent;
        private       View mPostContentImageLayout;
        private final View mPostContentLayout;

        public TimelineViewHolder(View itemView)
        {
            super(itemView);

            mPostUserName = (TextView) itemView.findViewById(R.id.post_user_name);
            mPostContent = (TextView) itemView.findViewById(R.id.post_content_text);
            mPostTime = (TextView) itemView.findViewById(R.id.post_time);
            mPostLikeCount = (TextView) itemView.findViewById(R.id.post_num_likes);
            mPostCommentCount = (TextView) itemView.findViewById(R.id.post_num_comments);
            mPostUrlText = (TextView) itemView.findViewById(R.id.post_url_text);
            mPostUrlBase = (TextView) itemView.findViewById(R.id.post_url_base);
            mPostImage = (ImageView) itemView.findViewById(R.id.post_image);
            mPostUserImage = (ImageView) itemView.findViewById(R.id.post_user_image);
            mIndicator = (ImageView) itemView.findViewById(R.id.video_indicator);
            mButtonLike = (ImageView) itemView.findViewById(R.id.button_like);
            mButtonComment = (ImageView) itemView.findViewById(R.id.button_comment);
            mButtonMore = (ImageView) itemView.findViewById(R.id.button_more);

            mPostContentLayout = itemView.findViewById(R.id.post_content_layout);
            mPostContentImageLayout = itemView.findViewById(R.id.post_content_image_layout);
            mPostUrlContent = itemView.findViewById(R.id.post_url_content);
        }

        @Override
        public void onBindViewHolder(Object object, final int position)
        {
            // The cast sits outside the try, so a non-Post object still throws here instead of
            // being caught.
            final Post post = (Post) object;

            try
            {
                ////////////////////////////
                // Fill all the views with default content
                ////////////////////////////
                String          user_name = post.getOrigin().equals("EXT") ? post.getOrigin_user_full_name() : post.getUser_screenname();
                // Posts whose origin is "EXT" take the name and picture of the external origin
                // user; all others use the poster's screen name and picture.
                final String    user_image_url = post.getOrigin().equals("EXT") ? post.getOrigin_user_image() : post.getUser_image();

                // Clears both images and the indicator first, so a recycled card does not show the
                // previous post's content.
                mPostImage.setImageDrawable(null);
                mPostUserImage.setImageDrawable(null);
                mIndicator.setVisibility(View.GONE);

                mPostUserName.setText(user_name);
                mPostContentLayout.setBackgroundColor(Color.TRANSPARENT);

                // Set the clickable links in the post's content
                try
                {
                    // If the description contains URLs, they are turned into tappable links;
                    // otherwise the description is rendered as plain HTML. Only
                    // IndexOutOfBoundsException is caught here, so the rest of the bind goes on
                    // after such a failure.
                    List<String> linkList = GNTRegex.extractUrls(post.getDescription());

                    if (linkList.size() > 0)
                    {
                        setTextViewHTML(mPostContent, post.getDescription());
                    }
                    else
                    {
                        mPostContent.setText(Html.fromHtml(post.getDescription()));
                    }
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }

                mPostTime.setText(GNTTimeUtils.getTimeString(post.getCreated()));
                mPostLikeCount.setText(String.valueOf(post.getNum_likes()));
                mPostCommentCount.setText(String.valueOf(post.getNum_comments()));

                // If the user doesn't have an image, don't touch the default one.
                if (user_image_url != null)
                {
                    Picasso.with(mActivity)
                            .load(user_image_url)
                            .into(mPostUserImage);
                }

                // The indicator is shown at once for videos here, and shown again when the image
                // loads.
                if (post.getType().equals("VID"))
                {
                    mIndicator.setVisibility(View.VISIBLE);
                }
                else
                {
                    mIndicator.setVisibility(View.GONE);
                }

                ////////////////////////////
                // Set the listeners
                ////////////////////////////
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (mItemClickListener != null)
                        {
                            mItemClickListener.onItemClick(view, position);
                        }
                    }
                });

                mButtonMore.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //Creating the instance of PopupMenu
                        final PopupMenu popup = new PopupMenu(mActivity, v);
                        // The chosen menu item is ignored, so any entry in the menu sends
                        // ACTION_REPORT_ABUSE.
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                mItemClickListener.onActionEvent(null, post.getId(), WSGlobals.ACTION_REPORT_ABUSE, position, null);
                                return true;
                            }
                        });
                        popup.inflate(R.menu.timeline_option_menu);
                        popup.show();//showing popup menu
                    }
                });

                mButtonLike.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The adapter changes neither the liked state nor the counts; a new state
                        // appears only after the post is bound again.
                        mItemClickListener.onActionEvent(null, post.getId(), WSGlobals.ACTION_LIKE, position, null);
                    }
                });

                mButtonComment.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mItemClickListener.onActionEvent(null, post.getId(), WSGlobals.ACTION_COMMENT, position, null);
                    }
                });


                ////////////////////////////
                // Set the style of the post depending on the state
                ////////////////////////////
                if (post.getLiked() == 1)
                {
                    // Each branch sets the icon, tint and count color, so a recycled card never
                    // keeps the previous post's like styling; any value other than 1 counts as not
                    // liked.
                    mButtonLike.setImageResource(R.drawable.heart);
                    mButtonLike.setColorFilter(WSSettings.defaultSettings.getStyle().getColors().getAccent_color(), PorterDuff.Mode.SRC_ATOP);

                    mPostLikeCount.setTextColor(WSSettings.defaultSettings.getStyle().getColors().getAccent_color());
                }
                else
                {
                    mButtonLike.setImageResource(R.drawable.heart_o);
                    mButtonLike.setColorFilter(null);

                    mPostLikeCount.setTextColor(mActivity.getResources().getColor(R.color.BackgroundColor));
                }

                // The comment button and count are tinted with the accent color only when the post
                // has at least one comment.
                if (post.getNum_comments() > 0)
                {
                    mButtonComment.setColorFilter(WSSettings.defaultSettings.getStyle().getColors().getAccent_color(), PorterDuff.Mode.SRC_ATOP);

                    mPostCommentCount.setTextColor(WSSettings.defaultSettings.getStyle().getColors().getAccent_color());
                }
                else
                {
                    mButtonComment.setColorFilter(null);

                    mPostCommentCount.setTextColor(mActivity.getResources().getColor(R.color.BackgroundColor));
                }

                // set visibility for image content; a reused holder may have hidden the image or
                // limited the text for its previous post
                mPostContentImageLayout.setVisibility(View.VISIBLE);
                mPostImage.setVisibility(View.VISIBLE);
                mPostContent.setMaxLines(Integer.MAX_VALUE);
                mPostUrlContent.setVisibility(View.GONE);
                if (post.getType().equals("VID") || post.getType().equals("PIC"))
                {
                    // Media posts limit the text to three lines and load a square image of mWidth
                    // by mWidth pixels.
                    mPostContent.setMaxLines(3);
                    GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mPostImage, post.getContent(), mWidth, mWidth, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            if (post.getType().equals("VID"))
                            {
                                mIndicator.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError()
                        {
                            mItemClickListener.onActionEvent(null, post.getId(), WSGlobals.ACTION_LOADING_FAILED, position, null);
                            // Hides the failed image; the next bind makes it visible again before
                            // loading.
                            mPostImage.setVisibility(View.GONE);
                        }
                    });

                    mPostImage.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Passes the whole card view, not the tapped image, along with the
                            // full-screen action.
                            mItemClickListener.onActionEvent(itemView, post.getId(), WSGlobals.ACTION_VIEW_FULLSCREEN, position, null);
                        }
                    });
                }
                else if (post.getType().equals("URL"))
                {
                    // Link posts show the preview block and load a thumbnail only when content is
                    // non-empty; otherwise the image stays cleared from the start of the bind.
                    mPostUrlContent.setVisibility(View.VISIBLE);

                    if (post.getContent() != null && !post.getContent().equals(""))
                    {
                        Picasso.with(mActivity).load(post.getContent()).into(mPostImage);
                    }

                    // A malformed content URL throws IllegalArgumentException, which the Throwable
                    // catch absorbs, so the margin step below is skipped for this card.
                    mPostUrlBase.setText(URI.create(post.getContent_url()).getAuthority());
                    mPostUrlText.setText(post.getContent_title());

                    mPostImage.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Tapping a link preview's image acts like tapping the card.
                            mItemClickListener.onItemClick(v, position);
                        }
                    });
                }
                else
                {
                    // Text-only posts hide the whole image area.
                    mPostContentImageLayout.setVisibility(View.GONE);
                }

                if (mHasTopMargin)
                {
                    // If header is displayed, display the post on the first position with a top margin
                    if (position == 0)
                    {
                        GNTBaseRecyclerViewAdapter.setTopMargin(itemView, mActivity);
                    }
                    else
                    {
                        GNTBaseRecyclerViewAdapter.removeTopMargin(itemView);
                    }
                }
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }

            // Set outside the try, so the view is tagged with its post even when the bind failed
            // partway.
            itemView.setTag(post);
        }

        /**
         * Replaces a URLSpan with a ClickableSpan over the same range and with the same flags, so
         * a tap opens the URL through WSFragmentActivity.launchHTMLFromUrl instead of the URLSpan
         * default of starting a view intent. The start, end and flags are read before the old span
         * is removed, because a removed span no longer has a position.
         */
        private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
        {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    WSFragmentActivity.launchHTMLFromUrl(mActivity, span.getURL());
                }
            };
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
        }

        /**
         * Wraps the URLs in anchors, parses the result with Html.fromHtml and swaps every parsed
         * URLSpan for an in-app ClickableSpan. LinkMovementMethod is needed for those spans to
         * receive taps at all.
         */
        private void setTextViewHTML(TextView text, String html)
        {
            String link_identifier = setLinkIdentifier(html);

            if (link_identifier != null)
            {
                CharSequence sequence = Html.fromHtml(link_identifier);
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
                URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

                for (URLSpan span : urls)
                {
                    makeLinkClickable(strBuilder, span);
                }

                text.setText(strBuilder);
                text.setLinksClickable(true);
                GNTDefaultSettings.GNTAppStyle style = GNTDefaultSettings.getInstance().getStyle();

                // With the BLACK color scheme, links use the primary color; with any other scheme
                // they use the text and icon color.
                if(style.getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK))
                {
                    text.setLinkTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
                }
                else
                {
                    text.setLinkTextColor(GNTDefaultSettings.getInstance().getStyle().getColors().getText_icons_color());
                }

                text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        /**
         * Wraps each extracted URL in an anchor tag and turns newlines into <br /> tags, because
         * Html.fromHtml would otherwise collapse them. For example, "read U\nnow" with one URL U
         * becomes "read <a href='U'>U</a><br />now". String.replace changes every occurrence of
         * the URL, not just the first one.
         */
        private String setLinkIdentifier(String text)
        {
            List<String> linkList = GNTRegex.extractUrls(text);

            for (int i = 0; i < linkList.size(); i++)
            {
                text = text.replace(linkList.get(i), "<a href='" + linkList.get(i) + "'>" + linkList.get(i) + "</a>").
                        replace("\n", "<br />");
            }

            return text;
        }

        @Override
        public void onViewRecycled()
        {

        }
    }
}
