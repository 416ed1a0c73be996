/*
 * Binds a Message into the header row of a reply list: background color, text, time, distance and
 * score. Taps go to ReplyAdapter.OnItemClickListener, as an item click for the row or as
 * onActionClick with a code and the bound position. The codes are 0 from the up arrow, 1 from the
 * down arrow and 2 from the notification area. The message's own vote value decides whether the
 * arrows still respond and which icons they show.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTTimeUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.gntutils.widgets.GNTRelativeLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.ReplyAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Message;

public class ReplyHeaderViewHolder extends GNTViewHolder {

    private TextView mMessageText;
    private TextView mTimeToGo;
    private TextView mDistance;
    private TextView mVotes;
    private ImageView mVoteUp;
    private ImageView mVoteDown;
    private GNTRelativeLayout mMessageLayout;
    private RelativeLayout mNotificationLayout;
    private WSMainActivity mActivity;
    private ReplyAdapter.OnItemClickListener mItemClickListener;
    /**
     * Passed on each bind to GNTBaseRecyclerViewAdapter.setMargin together with the row position.
     */
    private boolean mHasTopMargin;

    public ReplyHeaderViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin,
                                 ReplyAdapter.OnItemClickListener listener) {

        super(itemView);
        mActivity = activity;
        mItemClickListener = listener;
        mHasTopMargin = has_top_margin;

        mMessageLayout = (GNTRelativeLayout) itemView.findViewById(R.id.message_header_layout);
        mMessageText = (TextView) itemView.findViewById(R.id.message_header_text);
        mTimeToGo = (TextView) itemView.findViewById(R.id.time_to_go);
        mDistance = (TextView) itemView.findViewById(R.id.distance);
        mVoteUp = (ImageView) itemView.findViewById(R.id.vote_up);
        mVotes = (TextView) itemView.findViewById(R.id.vote_number);
        mVoteDown = (ImageView) itemView.findViewById(R.id.vote_down);
        mNotificationLayout = (RelativeLayout) itemView.findViewById(R.id.notification_layout);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object object, final int position) {

        try {
            final Message message = (Message) object;

            // A message color that throws IndexOutOfBoundsException while parsing falls back to
            // the style's primary color. Any other exception from parseColor reaches the outer
            // catch instead.
            try {
                mMessageLayout.setBackgroundColor(Color.parseColor(message.getColor()));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                mMessageLayout.setBackgroundColor(GNTDefaultSettings.getInstance().getStyle().getColors()
                        .getPrimary_color());
            }

            // The default arrow icons are loaded fresh on each bind. They are replaced below only
            // when a vote is already recorded.
            Drawable vote_down = mActivity.getResources().getDrawable(R.drawable.ic_icon_votedown);
            Drawable vote_up = mActivity.getResources().getDrawable(R.drawable.ic_icon_voteup);

            mMessageText.setText(message.getMessage());
            mTimeToGo.setText(GNTTimeUtils.getTimeString(message.getCreated()));
            mDistance.setText(message.getDistance());
            mVotes.setText(String.valueOf(message.getScore()));

            // The handlers capture this bind's position, so they report where the row was when it
            // was bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mItemClickListener.onItemClick(view, position);
                }
            });

            mNotificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mItemClickListener.onActionClick(view, 2, position);
                }
            });

            // A vote of 0 means no vote yet, so both arrows get click handlers and the default
            // icons.
            if (message.getVote() == 0) {

                mVoteUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mItemClickListener.onActionClick(view,
                                0, position);
                    }
                });


                mVoteDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mItemClickListener.onActionClick(view,
                                1, position);
                    }
                });


                mVoteUp.setBackgroundDrawable(vote_up);
                mVoteDown.setBackgroundDrawable(vote_down);
            }


            else {

                // Once a vote exists, the handlers are removed so the arrows stop responding. A
                // vote of 1 shows up as voted and down as disabled, and -1 shows the reverse. Any
                // other nonzero value keeps the default icons.
                mVoteUp.setOnClickListener(null);
                mVoteDown.setOnClickListener(null);


                if (1 == message.getVote()) {
                    vote_down = mActivity.getResources().getDrawable(R.drawable.ic_icon_downvote_disabled);
                    vote_up = mActivity.getResources().getDrawable(R.drawable.ic_icon_votedup);
                }

                if (-1 == message.getVote()) {

                    vote_down = mActivity.getResources().getDrawable(R.drawable.ic_icon_voteddown);
                    vote_up = mActivity.getResources().getDrawable(R.drawable.ic_icon_upvote_disabled);
                }

                mVoteUp.setBackgroundDrawable(vote_up);
                mVoteDown.setBackgroundDrawable(vote_down);
            }

            GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position,
                    1);

            // Tagging with the holder itself lets code that only has the row view reach this
            // holder.
            itemView.setTag(this);

        }catch (Exception e) {
            // Exceptions anywhere in the bind are printed and swallowed, which leaves the row as
            // far as it got.
            e.printStackTrace();
        }
    }
}
