/*
 * Binds a Message that carries an image into a list row, showing its creation time, distance and
 * score and loading its media blurred with Picasso, after which the row is made visible whether
 * the load succeeds or fails. While the row is pressed, it grows to at least the screen size,
 * shows the image unblurred and hides the vote and time/location bars. Release or cancel restores
 * the blurred, compact state. The vote arrows report action codes 0 and 1 with the bind position
 * to the adapter's listener. The holder stores itself as the row's tag so the touch handler can
 * stop it from being recycled while it is expanded.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.graphics.Point;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.BlurTransformation;
import com.ixlelio.gntutils.GNTTimeUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.MessageAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Message;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MessageImageViewHolder extends GNTViewHolder{

    private ImageView mMessageImage;

    private TextView mTimeToGo;

    private TextView mDistance;

    private ImageView mVoteUp;

    private TextView mVotes;

    private ImageView mVoteDown;

    /**
     * Passed to the base adapter's margin helper on every bind, together with the row position.
     */
    private boolean mHasTopMargin;

    private LinearLayout mVoteLayout;

    private RelativeLayout mTimeLocationLayout;

    /**
     * Used as the Picasso context and to read the default display's size when the row expands.
     */
    private WSMainActivity mActivity;

    /**
     * Receives the vote clicks; it must be non-null before a vote arrow is tapped.
     */
    private MessageAdapter.OnItemClickListener mItemClickListener;

    public MessageImageViewHolder(View itemView, WSMainActivity mainActivity, boolean hasTopMargin, MessageAdapter.OnItemClickListener onItemClickListener) {
        super(itemView);
        mActivity = mainActivity;
        mItemClickListener = onItemClickListener;
        mHasTopMargin = hasTopMargin;

        // Views are looked up once here and reused on every later bind of this recycled holder.
        mMessageImage = itemView.findViewById(R.id.message_pic);

        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mDistance = itemView.findViewById(R.id.distance);

        mVoteUp = itemView.findViewById(R.id.vote_up);
        mVotes = itemView.findViewById(R.id.vote_number);
        mVoteDown = itemView.findViewById(R.id.vote_down);
        mVoteLayout = itemView.findViewById(R.id.vote_layout);
        mTimeLocationLayout = itemView.findViewById(R.id.time_and_location_layout);

    }

    @Override
    public void onViewRecycled() {

    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            final Message message = (Message) object;
            mTimeToGo.setText(GNTTimeUtils.getTimeString(message.getCreated()));
            mDistance.setText(message.getDistance());
            mVotes.setText(String.valueOf(message.getScore()));

            Picasso.with(mActivity).load(message.getMedia()).into(mMessageImage);

            // The blurred image is the resting state of the row, and both callback branches reveal
            // the row so a failed download does not leave it hidden.
            Picasso.with(mActivity).load(message.getMedia()).transform(new BlurTransformation(mActivity,20, 1f)).into(mMessageImage, new Callback() {
                @Override
                public void onSuccess() {
                    itemView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    itemView.setVisibility(View.VISIBLE);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // The listener captures this bind's message, so a press always loads the media of the
            // message most recently bound to this holder.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    boolean state;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // If the tag is missing, the cast gives null and the call throws, so the
                        // press is not consumed and false is returned.
                        try {

                            ((GNTViewHolder) view.getTag()).setIsRecyclable(false);
                            // The screen size in pixels becomes the row's minimum size, so on a
                            // 1080x1920 display the pressed row is at least 1080 wide and 1920
                            // tall.
                            Display display = mActivity.getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            int height = size.y;

                            // expand layout
                            view.getLayoutParams();
                            itemView.setMinimumHeight(height);
                            itemView.setMinimumWidth(width);
                            itemView.bringToFront();
                            itemView.animate();
                            itemView.setFocusable(true);
                            mMessageImage.setAdjustViewBounds(true);
                            // This reloads the same media without the blur transformation,
                            // replacing the blurred image while the finger is down.
                            Picasso.with(mActivity).load(message.getMedia()).into(mMessageImage);

                            view.requestLayout();
                            mVoteLayout.setVisibility(View.GONE);
                            mTimeLocationLayout.setVisibility(View.GONE);
                            // Returning true for ACTION_DOWN claims the gesture, so the later
                            // ACTION_UP or ACTION_CANCEL is delivered to this listener.
                            state = true;
                        }catch (NullPointerException e){
                            state = false;
                            e.printStackTrace();
                        }
                    }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        // Releasing or cancelling the press undoes what the press set.
                        setIsRecyclable(true);
                        // Minimum sizes of 0 let the row shrink back to its content size.
                        itemView.setMinimumHeight(0);
                        itemView.setMinimumWidth(0);
                        mMessageImage.setAdjustViewBounds(false);
                        Picasso.with(mActivity).load(message.getMedia()).transform(new BlurTransformation(mActivity,20, 1f)).into(mMessageImage);
                        mVoteLayout.setVisibility(View.VISIBLE);
                        mTimeLocationLayout.setVisibility(View.VISIBLE);
                        state = false;
                    }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                        // Moves are not consumed and change nothing, so the row stays expanded
                        // until the finger lifts or the gesture is cancelled.
                        state = false;
                    }else
                        state =false;
                    return state;
                }
            });

            // The position is the one captured at bind time, so a holder bound at position 3
            // reports onActionClick(view, 0, 3) for an up-vote.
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

            // Applies the base adapter's margin rule for this position, using the top-margin flag
            // given to the constructor.
            GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
            // The touch handler reads this tag back to mark the holder non-recyclable during a
            // press.
            itemView.setTag(this);

        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
