/*
 * Binds one schedule entry row. It shows a content item's title, subtitle and start and end times,
 * and forwards row taps to the adapter's listener only after a purchase check. The times arrive as
 * full date-time strings, which one format parses and another reprints as hours and minutes. Any
 * failure while filling the row is caught and printed, and the margin and row tag are still
 * applied afterwards.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.adapter.GNTBaseRecyclerViewAdapter;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.WSBillingHelper;
import com.ixlelio.wsutils.objects.Content;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContentScheduleEntryDepricatedViewHolder extends GNTViewHolder
{
    private WSMainActivity mActivity;
    private boolean mHasTopMargin;
    private int mTopMargin;
    private ContentAdapter.OnItemClickListener mItemClickListener;

    /**
     * Parses the content's stored start and end strings. A value not in exactly this pattern
     * throws a ParseException, which the catch in the bind method handles.
     */
    private SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
    /**
     * Reprints a parsed date as 24-hour time, so a value whose time part is 18:30:45 shows as
     * 18:30.
     */
    private SimpleDateFormat mDateFormatTime = new SimpleDateFormat("HH:mm", Locale.GERMAN);

    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mStartTime;
    private TextView mEndTime;

    public ContentScheduleEntryDepricatedViewHolder(View itemView, WSMainActivity activity,
                                                    boolean has_top_margin, int top_margin,
                                                    ContentAdapter.OnItemClickListener listener) {
        super(itemView);
        this.mActivity = activity;
        this.mHasTopMargin = has_top_margin;
        this.mTopMargin = top_margin;
        this.mItemClickListener = listener;

        mTitle = (TextView) itemView.findViewById(R.id.title);
        mSubTitle = (TextView) itemView.findViewById(R.id.sub_title);
        mStartTime = (TextView) itemView.findViewById(R.id.start_time);
        mEndTime = (TextView) itemView.findViewById(R.id.end_time);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        Content content = (Content) object;

        try {
            GNTBaseUtils.setText(mTitle, content.getTitle());
            GNTBaseUtils.setText(mSubTitle, content.getSubtitle());

            // If either parse throws, the rest of this block is skipped: the times, the title size
            // and the click listener are not set on this bind.
            Date start_date = mDateTimeFormat.parse(content.getStartdate());
            Date end_date = mDateTimeFormat.parse(content.getEnddate());

            mStartTime.setText(mDateFormatTime.format(start_date));
            mEndTime.setText(mDateFormatTime.format(end_date));

            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap reaches the adapter's listener only when the callback reports the
                    // item purchased or not purchasable; onNotPurchased drops it.
                    WSBillingHelper.checkIfPurchased(mActivity, content, false, new WSBillingHelper.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            mItemClickListener.onItemClick(view, position);
                        }

                        @Override
                        public void onNotPurchased() {
                            // void
                        }

                        @Override
                        public void onNotPurchaseAble() {
                            mItemClickListener.onItemClick(view, position);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This sits outside the try, so the margin and tag are applied even when parsing failed.
        GNTBaseRecyclerViewAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        // The tag holds the bound Content itself.
        itemView.setTag(content);
    }

    @Override
    public void onViewRecycled() {
        // void
    }
}
