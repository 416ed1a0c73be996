package com.ixlelio.wsutils.adapter.viewholder;

import android.view.View;

import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;

/**
 * Small row for persons and any content type without its own row.
 */
public class SimpleListEntryViewHolder extends ContentEntryViewHolder {

    public SimpleListEntryViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin, int top_margin, ContentAdapter.OnItemClickListener listener) {
        super(itemView, activity, has_top_margin, top_margin, listener);
    }
}
