/*
 * Binds each App from the base adapter's list into an app_follow_item row: title, an icon (the app
 * image when no icon is set), a formatted follower count and a follow icon picked from
 * isFollowing. The holder is an inner class, so it reads the adapter's activity, margin flag and
 * listener directly. Clicks go to the one listener given to the constructor. The follow area
 * reports ACTION_FOLLOW with the row position, and the rest of the row reports the App itself. A
 * binding error is printed, and the row still gets its margin and tag.
 */
package com.ixlelio.wsutils.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.App;

import java.util.ArrayList;

/**
 * Lists Apps to follow: each row shows the app, its follower count and a follow toggle that
 * sends WSGlobals.ACTION_FOLLOW.
 */
public class AppFollowAdapter extends GNTBaseRecyclerViewAdapter {

    private WSMainActivity mActivity;
    private boolean mHasTopMargin;
    /**
     * Neither click handler checks this for null, so the constructor must get a non-null listener
     * or the first click throws a NullPointerException.
     */
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, App object);

        /**
         * action carries a WSGlobals constant; rows of this adapter only ever send ACTION_FOLLOW.
         */
        void onActionClick(View view, int action, int position);
    }

    public AppFollowAdapter(WSMainActivity activity, boolean has_top_margin, OnItemClickListener listener) {
        mActivity = activity;
        mHasTopMargin = has_top_margin;
        mItemClickListener = listener;
    }

    @Override
    public GNTViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_follow_item, parent, false);
        return new AppFollowViewHolder(v);
    }

    /**
     * No screen searches this list, so it is not filtered (null keeps the list as it is).
     */
    @Override
    public ArrayList<Object> filterData(String constraint) {
        return null;
    }

    public class AppFollowViewHolder extends GNTViewHolder {
        private ImageView mAppImage;
        private TextView mAppTitle;
        private View mFollowLayout;
        private ImageView mFollowIcon;
        private TextView mFollowText;

        public AppFollowViewHolder(View itemView) {
            super(itemView);
            mAppImage = (ImageView) itemView.findViewById(R.id.app_image);
            mAppTitle = (TextView) itemView.findViewById(R.id.app_title);
            mFollowLayout = itemView.findViewById(R.id.follow_layout);
            mFollowIcon = (ImageView) itemView.findViewById(R.id.follow_icon);
            mFollowText = (TextView) itemView.findViewById(R.id.follow_text);
        }

        @Override
        public void onBindViewHolder(Object object, final int position) {
            final App app = (App) object;
            try {
                GNTBaseUtils.setText(mAppTitle, app.getDisplay_name());
                // The icon URL wins when it is non-empty; an empty or missing icon falls back to
                // getAppimage.
                GNTBaseUtils.loadImageWithLightPlaceholder(mActivity, mAppImage,
                        GNTBaseUtils.checkIfStringNotEmpty(app.getAppicon()) ? app.getAppicon() : app.getAppimage());
                // num_follows is a format string, and the follower count is its single argument.
                mFollowText.setText(String.format(mActivity.getString(R.string.num_follows), app.getNum_follows()));
                // The icon only mirrors the App's current state; a click does not flip it, so the
                // new state shows only after the App is changed and the row is bound again.
                mFollowIcon.setImageResource(app.isFollowing() ? R.drawable.ic_icon_person_following : R.drawable.ic_icon_person_follow);

                mFollowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is captured at bind time, so it is the row's index as of its
                        // last bind, not necessarily its current one.
                        mItemClickListener.onActionClick(view, WSGlobals.ACTION_FOLLOW, position);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mItemClickListener.onItemClick(view, app);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the try, so a row whose binding failed still gets its margin and tag.
            GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
            // Tagging the row with its holder lets code that only has the view get back to the
            // holder.
            itemView.setTag(this);
        }

        @Override
        public void onViewRecycled() {

        }
    }
}
