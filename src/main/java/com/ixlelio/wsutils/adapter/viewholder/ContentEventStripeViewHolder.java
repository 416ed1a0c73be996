/*
 * Adds a start time line to the shared Content row. After the base class binds the row,
 * getStartdate is parsed with the "yyyy-MM-dd HH:mm:ss" pattern and shown in the "dd.MM.yyyy
 * HH:mm" pattern. Any failure along the way hides the start time view.
 */
package com.ixlelio.wsutils.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Event stripe row: title, subtitle, image and the event's start. The fragment shows the row
 * image's bitmap as the header of the event detail it opens.
 */
public class ContentEventStripeViewHolder extends ContentEntryViewHolder {

    /**
     * Both formats use Locale.GERMAN, and every holder creates its own pair when it is built.
     */
    private SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
    private SimpleDateFormat mDateFormatStart = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);

    private TextView mStartTime;

    public ContentEventStripeViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin, int top_margin, ContentAdapter.OnItemClickListener listener) {
        super(itemView, activity, has_top_margin, top_margin, listener);
        mStartTime = (TextView) itemView.findViewById(R.id.start_time);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        // Base binding runs first, so title, image, click check and margin are set even when the
        // date line fails.
        super.onBindViewHolder(object, position);
        Content content = (Content) object;
        try {
            // A null, empty or badly formed start date throws, from parse or on null, and goes to
            // the catch.
            GNTBaseUtils.setText(mStartTime, mDateFormatStart.format(mDateTimeFormat.parse(content.getStartdate())));
        } catch (Exception e) {
            // Hidden, so the view never shows half-formatted text or whatever text a reused row
            // held before.
            mStartTime.setVisibility(View.GONE);
        }
    }
}
