/*
 * Turns Content objects into RecyclerView rows, picking a layout and holder class for each row,
 * and filters them by title or subtitle. A constructor fixes the view type. When that type is -1,
 * getItemViewType derives a type from each item's string type through getViewTypeBasedOnContent;
 * otherwise every row uses the fixed type. onCreateViewHolder maps the type to a layout and passes
 * the holder the activity, the margin settings, the ordering and voting flags and the click
 * listener. Since these values are handed over only at creation, the setters affect only holders
 * created after they are called. The camera constructors store a camera activity instead of the
 * main one.
 */
package com.ixlelio.wsutils.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSCameraActivity;
import com.ixlelio.wsutils.WSShareCameraActivity;
import com.ixlelio.wsutils.adapter.viewholder.ContentAppsViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentAudioStreamViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentCameraOverlayViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentEventStripeViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentGameStripeViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentLinkListEntryViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentLocationViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentScheduleEntryDepricatedViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentShareCameraOverlayViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentSongEntryViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentSongWithAudioViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentStripeViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.ContentVideoStreamViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.HeaderVideoStreamViewHolder;
import com.ixlelio.wsutils.adapter.viewholder.SimpleListEntryViewHolder;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

public class ContentAdapter extends GNTBaseRecyclerViewAdapter {

    /**
     * These are view-type codes for onCreateViewHolder. FLOOR_ENTRY, PERSON_ENTRY, SIMPLE_ENTRY,
     * GRID_ENTRY, IMAGE_SLIDER_ENTRY and PRODUCT_LIST_ENTRY have no case there and get the default
     * small list row.
     */
    public final static int AUDIO_STREAM_ENTRY = 0;
    public final static int EVENT_ENTRY = 1;
    public final static int LINK_ENTRY = 2;
    public final static int LOCATION_ENTRY = 3;
    public final static int FLOOR_ENTRY = 4;
    public final static int PERSON_ENTRY = 5;

    public final static int SONG_ENTRY = 7;
    public static final int SONG_ENTRY_WITH_PREVIEW = 8;
    public static final int CHART_ENTRY = 9;

    public static final int STRIPE_ENTRY = 10;
    public static final int SIMPLE_ENTRY = 11;
    public static final int EVENT_STRIPE_ENTRY = 12;
    public static final int GAME_STRIPE_ENTRY = 13;

    public static final int CAMERA_OVERLAY = 14;

    public static final int SHARE_CAMERA_OVERLAY = 15;

    public static final int CAM_LIST_ENTRY = 16;
    public static final int VIDEOSTREAM_LIST_ENTRY = 17;

    public static final int GRID_ENTRY = 18;

    public static final int VIDEOSTREAM_LIST_HEADER = 19;

    public static final int APPS_ENTRY = 20;

    public static final int IMAGE_SLIDER_ENTRY = 21;

    public static final int PRODUCT_LIST_ENTRY = 22;


    public final static int ACTION_VOTE = 0;
    public final static int ACTION_PLAY = 1;
    public final static int ACTION_ITUNES = 2;
    public final static int ACTION_AMAZON = 3;

    /**
     * Each constructor fills exactly one of these activity fields. mCamActivity and
     * mShareCamActivity reach only the CAMERA_OVERLAY and SHARE_CAMERA_OVERLAY holders; every
     * other case passes mActivity.
     */
    private WSMainActivity mActivity;
    private WSCameraActivity mCamActivity;
    private WSShareCameraActivity mShareCamActivity;

    private int mRowItems = 1;
    /**
     * This stays null unless the scale-type constructor sets it. Only the stripe and cam-list
     * holders get it.
     */
    private ImageView.ScaleType mScaleType;
    /**
     * -1 lets each item's content type pick its own layout.
     */
    private int mViewType = -1;

    private boolean mHasTopMargin = true;
    private boolean mIsOrdered = false;
    private boolean mIsVoteable = false;

    private OnItemClickListener mItemClickListener;
    /**
     * The main-activity constructor reads this from GNTDefaultSettings, and the margin constructor
     * overrides it. The camera constructors leave it at 0.
     */
    private int mTopMargin;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onActionClick(View view, int action, int position);
    }

    /**
     * This constructor is meant for CAMERA_OVERLAY. It sets only the camera activity, so holders
     * of other types would get a null mActivity.
     */
    public ContentAdapter(final WSCameraActivity activity, final int type) {

        super();

        mViewType = type;
        mCamActivity = activity;
    }

    /**
     * This is the SHARE_CAMERA_OVERLAY counterpart, and it sets only the share-camera activity.
     */
    public ContentAdapter(final WSShareCameraActivity activity, final int type) {

        super();

        mViewType = type;
        mShareCamActivity = activity;
    }

    public ContentAdapter(final WSMainActivity activity, final int type, final boolean has_top_margin) {

        super();

        // Among these constructors, only this one creates the item list. Every main-activity
        // constructor chains here, so each starts with an empty list.
        mObjects = new ArrayList<>();

        mActivity = activity;
        mHasTopMargin = has_top_margin;
        // The default top margin comes from the shared settings for this activity. The margin
        // constructor replaces it after chaining.
        mTopMargin = GNTDefaultSettings.getInstance().getTopMargin(mActivity);

        mViewType = type;
    }

    public ContentAdapter(final WSMainActivity activity, final int type, final boolean has_top_margin, final int row_items) {

        // Chaining first sets the list, activity, margin flag, default margin and type. The extra
        // arguments are then applied on top.
        this(activity, type, has_top_margin);
        mRowItems = row_items;
    }

    public ContentAdapter(final WSMainActivity activity, final int type, final ImageView.ScaleType scale_type, final boolean has_top_margin, final int row_items) {

        this(activity, type, has_top_margin);
        mRowItems = row_items;
        mScaleType = scale_type;
    }

    public ContentAdapter(final WSMainActivity activity, final int type, final boolean has_top_margin, final int row_items, final int margin) {

        this(activity, type, has_top_margin);
        mRowItems = row_items;
        mTopMargin = margin;
    }

    @Override
    public GNTViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View v;
        GNTViewHolder holder;

        switch (viewType) {

            case AUDIO_STREAM_ENTRY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_stream_list_item, parent, false);
                holder = new ContentAudioStreamViewHolder(v, mActivity, mIsOrdered, mHasTopMargin, mTopMargin, mItemClickListener);
                break;

            case EVENT_ENTRY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false);
                holder = new ContentScheduleEntryDepricatedViewHolder(v, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
                break;

            case LINK_ENTRY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
                holder = new ContentLinkListEntryViewHolder(v, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
                break;

            case LOCATION_ENTRY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_item, parent, false);
                holder = new ContentLocationViewHolder(v, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
                break;

            case SONG_ENTRY_WITH_PREVIEW:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_preview_item, parent, false);
                holder = new ContentSongWithAudioViewHolder(v, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
                break;

            // Songs and charts share one layout and holder. The ordering and voting flags are read
            // here, when the holder is created.
            case SONG_ENTRY:
            case CHART_ENTRY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_list_item, parent, false);
                holder = new ContentSongEntryViewHolder(v, mActivity, mIsOrdered, mIsVoteable, mHasTopMargin, mTopMargin, mItemClickListener);
                break;

            case CAMERA_OVERLAY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_list_item, parent, false);
                holder = new ContentCameraOverlayViewHolder(v, mCamActivity, mItemClickListener);
                break;

            case SHARE_CAMERA_OVERLAY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_list_item, parent, false);
                holder = new ContentShareCameraOverlayViewHolder(v, mShareCamActivity, mItemClickListener);
                break;

            case STRIPE_ENTRY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stripe_item, parent, false);
                holder = new ContentStripeViewHolder(v, mActivity, mHasTopMargin, mTopMargin, mItemClickListener, mScaleType);
                break;

            // This reuses the stripe holder with a different layout. Both cases get mScaleType,
            // which may be null.
            case CAM_LIST_ENTRY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cam_list_entry, parent, false);
                holder = new ContentStripeViewHolder(v, mActivity, mHasTopMargin, mTopMargin, mItemClickListener, mScaleType);
                break;

            case EVENT_STRIPE_ENTRY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_stripe_list_item, parent, false);
                holder = new ContentEventStripeViewHolder(v, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
                break;

            case GAME_STRIPE_ENTRY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_stripe_list_item, parent, false);
                holder = new ContentGameStripeViewHolder(v, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
                break;

            case VIDEOSTREAM_LIST_ENTRY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.videostream_list_item, parent, false);
                holder = new ContentVideoStreamViewHolder(v, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
                break;

            case VIDEOSTREAM_LIST_HEADER:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_videostream_item, parent, false);
                holder = new HeaderVideoStreamViewHolder(v, mActivity, mHasTopMargin);
                break;

            case APPS_ENTRY:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_item, parent, false);
                holder = new ContentAppsViewHolder(v, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
                break;

            // This also catches -1 from an unrecognized content type and every code without its
            // own case. For example, PERSON_ENTRY (5) gets small_list_item with
            // SimpleListEntryViewHolder.
            default:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_list_item, parent, false);
                holder = new SimpleListEntryViewHolder(v, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
                break;
        }

        return holder;
    }

    @SuppressWarnings("unused")
    @Override
    public int getItemViewType(final int position) {

        Content obj = (Content) mObjects.get(position);

        // When mViewType is -1, an item of type "event_list" maps to EVENT_ENTRY (1), which
        // inflates schedule_list_item. Any other stored type is used for every position whatever
        // the item holds.
        return mViewType == -1 ? getViewTypeBasedOnContent(get(position)) : mViewType;
    }

    @Override
    public ArrayList<Object> filterData(String input) {

        // Lowercasing with the default locale makes the match case-insensitive. An empty input
        // keeps every item, and a null input throws NullPointerException.
        final String filterString = input.toLowerCase();

        final ArrayList<Object> list = mObjects;
        int count = list.size();
        final ArrayList<Object> nlist = new ArrayList<>(count);
        Content content;
        for (int i = 0; i < count; i++) {
            content = (Content) list.get(i);
            // The subtitle is checked only when the title fails. For example, "live" keeps an item
            // whose subtitle is "Live tonight" even if its title doesn't match.
            if (content.getTitle().toLowerCase().contains(filterString) ||
                    content.getSubtitle().toLowerCase().contains(filterString)) {
                nlist.add(content);
            }
        }

        return nlist;
    }

    public int getViewTypeBasedOnContent(final Content content) {

        int type;
        // A switch on a String throws NullPointerException when getType() returns null. Matching
        // is exact and case-sensitive, so "Songs" falls to the default.
        switch (content.getType()) {

            case "links":

                type = LINK_ENTRY;
                break;

            case "event_list":
            // Both spellings map to the same schedule row.
            case "event":

                type = EVENT_ENTRY;
                break;

            case "persons":

                type = PERSON_ENTRY;
                break;

            case "locations":

                type = LOCATION_ENTRY;
                break;

            case "songs":

                type = SONG_ENTRY;
                break;

            case "audiostreams":

                type = AUDIO_STREAM_ENTRY;
                break;

            default:

                // -1 makes onCreateViewHolder fall to its default small list row.
                type = -1;
                break;
        }

        return type;
    }

    @Override
    public Content get(int position) {
        // This narrows the base result to Content, so callers such as getItemViewType get a typed
        // item. A non-Content element throws ClassCastException.
        return (Content) super.get(position);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {

        // Holders get the listener as a constructor argument, so this call reaches only holders
        // created afterwards.
        this.mItemClickListener = listener;
    }

    /**
     * Like the listener, this is passed on only when a holder is created.
     */
    public void setHasTopMargin(boolean mHasTopMargin) {
        this.mHasTopMargin = mHasTopMargin;
    }

    /**
     * Only the audio-stream and song/chart holders get this flag.
     */
    public void setOrdered(boolean ordered) {
        this.mIsOrdered = ordered;
    }

    /**
     * Only the song/chart holder gets this flag.
     */
    public void setVoteable(boolean mIsVoteable) {
        this.mIsVoteable = mIsVoteable;
    }
}
