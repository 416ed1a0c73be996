/*
 * Binds a text Message into a list row: it sets the background from the message's color string,
 * fills in text, time, distance, score and reply count, and wires click callbacks. A tap on the
 * row goes to onItemClick, and a tap on the notification area is sent as action code 2. The vote
 * arrows are live only when the message's vote is 0, where they send codes 0 and 1. A vote of 1 or
 * -1 shows the voted and disabled icons and removes the arrow listeners.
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
import com.ixlelio.wsutils.adapter.MessageAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Message;

public class MessageViewHolder extends GNTViewHolder {

    private GNTRelativeLayout mMessageLayout;

    private TextView mMessageText;

    private TextView mTimeToGo;

    private TextView mDistance;

    private ImageView mVoteUp;

    private TextView mVotes;

    private ImageView mVoteDown;

    private TextView mReplies;

    /**
     * Tapping this area reports action code 2 to the listener, apart from the row's own item
     * click.
     */
    private RelativeLayout mNotificationLayout;

    private boolean mHasTopMargin;

    private WSMainActivity mActivity;

    private MessageAdapter.OnItemClickListener mItemClickListener;

    public MessageViewHolder(View itemView, WSMainActivity mainActivity, boolean hasTopMargin, MessageAdapter.OnItemClickListener onItemClickListener) {
        super(itemView);
        mActivity = mainActivity;
        mItemClickListener = onItemClickListener;
        mHasTopMargin = hasTopMargin;

        mMessageLayout = (GNTRelativeLayout) itemView.findViewById(R.id.message_layout);
        mMessageText = (TextView) itemView.findViewById(R.id.message_text);

        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mDistance = itemView.findViewById(R.id.distance);

        mVoteUp = itemView.findViewById(R.id.vote_up);
        mVotes = itemView.findViewById(R.id.vote_number);
        mVoteDown = itemView.findViewById(R.id.vote_down);

        mReplies = itemView.findViewById(R.id.replies);
        mNotificationLayout = itemView.findViewById(R.id.notification_layout);
    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object object, final int position) {

        try {
            final Message message = (Message) object;
            int color;
            try {
                // If the color is null, empty or unknown, the primary style color is used.
                color = Color.parseColor(message.getColor());
                mMessageLayout.setBackgroundColor(color);
            }catch (RuntimeException e){
                e.printStackTrace();
                // The fallback comes from the shared style settings, so every row with a bad color
                // gets the same primary color.
                color = GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color();
                mMessageLayout.setBackgroundColor(color);
            }

            Drawable voteUpDrawable;
            Drawable voteDownDrawable;

            // The plain vote icons are the defaults, and they stay in use unless the vote is 1 or
            // -1.
            voteDownDrawable = mActivity.getResources().getDrawable(R.drawable.ic_icon_votedown);
            voteUpDrawable = mActivity.getResources().getDrawable(R.drawable.ic_icon_voteup);

            mMessageText.setText(message.getMessage());
            mTimeToGo.setText(GNTTimeUtils.getTimeString(message.getCreated()));
            mDistance.setText(message.getDistance());
            mVotes.setText(String.valueOf(message.getScore()));
            // The reply count is an integer, so it is converted to text to avoid being read as a
            // resource id.
            mReplies.setText(String.valueOf(message.getReplies()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position captured at bind time, not the adapter's current
                    // position.
                    mItemClickListener.onItemClick(view, position);
                }
            });

            mNotificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onActionClick(view, 2, position);
                }
            });

            // A vote of 0 means the user can still vote, so both arrows are clickable and show the
            // plain icons.
            if(message.getVote() == 0) {
                mVoteUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mItemClickListener.onActionClick(view, 0, position);
                    }
                });
                mVoteDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mItemClickListener.onActionClick(view, 1, position);
                    }
                });

                mVoteUp.setBackgroundDrawable(voteUpDrawable);
                mVoteDown.setBackgroundDrawable(voteDownDrawable);
            }else{
                // The listeners are cleared so that a recycled holder does not keep active arrows
                // from an earlier message that had a vote of 0.
                mVoteUp.setOnClickListener(null);
                mVoteDown.setOnClickListener(null);

                // With a vote of 1, the up arrow shows as voted and the down arrow as disabled; a
                // vote of -1 mirrors this.
                if(1 == message.getVote()){
                    voteDownDrawable = mActivity.getResources().getDrawable(R.drawable.ic_icon_downvote_disabled);
                    voteUpDrawable = mActivity.getResources().getDrawable(R.drawable.ic_icon_votedup);
                }

                if(-1 == message.getVote()){
                    voteDownDrawable = mActivity.getResources().getDrawable(R.drawable.ic_icon_voteddown);
                    voteUpDrawable = mActivity.getResources().getDrawable(R.drawable.ic_icon_upvote_disabled);
                }

                // A vote other than 0, 1 or -1 falls through with the default icons and no
                // listeners.
                mVoteUp.setBackgroundDrawable(voteUpDrawable);
                mVoteDown.setBackgroundDrawable(voteDownDrawable);
            }

            GNTBaseRecyclerViewAdapter.setMargin(mActivity,itemView, mHasTopMargin, position, 1);
            // The row's tag points back to this holder, as it does in the image holder.
            itemView.setTag(this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
