/*
 * Binds one Reply into a row of a reply list with its background color, text, time, distance and
 * score. The reply count and reply icon are always hidden in this row. The notification area and
 * vote arrows report to ReplyAdapter.OnItemClickListener through onActionClick with codes 2, 0 and
 * 1 and the bound position. The reply's recorded vote decides whether the arrows respond and which
 * icons appear.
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
import com.ixlelio.wsutils.objects.Reply;

public class ReplyViewHolder extends GNTViewHolder {

    private TextView mReplyText;
    private TextView mTimeToGo;
    private TextView mDistance;
    private TextView mVotes;
    private TextView mReplies;
    private ImageView mVoteUp;
    private ImageView mVoteDown;
    private ImageView mReplyIcon;
    private RelativeLayout mNotificationLayout;
    private GNTRelativeLayout mReplyLayout;
    private WSMainActivity mActivity;
    private ReplyAdapter.OnItemClickListener mItemClickListener;

    /**
     * Given to GNTBaseRecyclerViewAdapter.setMargin on every bind.
     */
    private boolean mHasTopMargin;
    private String mParentColor = null;

    public ReplyViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin,
                           ReplyAdapter.OnItemClickListener listener, String message_color) {

        super(itemView);
        mActivity = activity;
        mItemClickListener = listener;
        mHasTopMargin = has_top_margin;
        mParentColor = message_color;

        mReplyLayout = (GNTRelativeLayout) itemView.findViewById(R.id.message_layout);
        mReplyText = (TextView) itemView.findViewById(R.id.message_text);
        mTimeToGo = (TextView) itemView.findViewById(R.id.time_to_go);
        mDistance = (TextView) itemView.findViewById(R.id.distance);
        mVoteUp = (ImageView) itemView.findViewById(R.id.vote_up);
        mVotes = (TextView) itemView.findViewById(R.id.vote_number);
        mVoteDown = (ImageView) itemView.findViewById(R.id.vote_down);
        mReplies = (TextView) itemView.findViewById(R.id.replies);
        mReplyIcon = (ImageView) itemView.findViewById(R.id.reply_icon);
        mNotificationLayout = (RelativeLayout) itemView.findViewById(R.id.notification_layout);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object object, final int position) {

        try {
            final Reply reply = (Reply) object;

            try {
                // If parsing the reply's color throws IndexOutOfBoundsException, the row uses the
                // style's primary color. Other parse failures end the bind in the outer catch.
                mReplyLayout.setBackgroundColor(Color.parseColor(reply.getColor()));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                mReplyLayout.setBackgroundColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
            }

            // Fresh default arrow icons are loaded for every bind and swapped below only for a
            // recorded vote of 1 or -1.
            Drawable vote_down = mActivity.getResources().getDrawable(R.drawable.ic_icon_votedown);
            Drawable vote_up = mActivity.getResources().getDrawable(R.drawable.ic_icon_voteup);

            mReplyText.setText(reply.getMessage());
            mTimeToGo.setText(GNTTimeUtils.getTimeString(reply.getCreated()));
            mDistance.setText(reply.getDistance());
            mVotes.setText(String.valueOf(reply.getScore()));
            // These are hidden on every bind, so a reused row never shows them.
            mReplies.setVisibility(View.GONE);
            mReplyIcon.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // In this case it does nothing...
                }
            });

            // The position captured here is the one the row had at bind time.
            mNotificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mItemClickListener.onActionClick(view, 2, position);
                }
            });

            // With no vote recorded (0), both arrows respond: up sends 0 and down sends 1.
            if (reply.getVote() == 0) {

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

                // Clearing the handlers keeps a reply that already has a vote from being voted on
                // again through these arrows.
                mVoteUp.setOnClickListener(null);
                mVoteDown.setOnClickListener(null);

                // A vote of 1 marks up as voted and disables down, and -1 does the opposite. Other
                // nonzero values keep the defaults loaded above.
                if (1 == reply.getVote()) {
                    vote_down = mActivity.getResources().getDrawable(R.drawable.ic_icon_downvote_disabled);
                    vote_up = mActivity.getResources().getDrawable(R.drawable.ic_icon_votedup);
                }

                if (-1 == reply.getVote()) {

                    vote_down = mActivity.getResources().getDrawable(R.drawable.ic_icon_voteddown);
                    vote_up = mActivity.getResources().getDrawable(R.drawable.ic_icon_upvote_disabled);
                }

                mVoteUp.setBackgroundDrawable(vote_up);
                mVoteDown.setBackgroundDrawable(vote_down);
            }

            GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position,
                    1);

            // The holder is stored as the row's tag, so code that holds only the view can get back
            // to it.
            itemView.setTag(this);

        }catch (Exception e) {
            // Any exception during binding is printed and the row keeps whatever had been set
            // before it.
            e.printStackTrace();
        }
    }
}
