package com.ixlelio.wsutils.adapter.viewholder;

import android.view.View;

import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;

/**
 * Video stream row; the fragment opens the stream or the stream list on click.
 */
public class ContentVideoStreamViewHolder extends ContentEntryViewHolder {

    public ContentVideoStreamViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin, int top_margin, ContentAdapter.OnItemClickListener listener) {
        super(itemView, activity, has_top_margin, top_margin, listener);
    }
}
