package com.ixlelio.wsutils.adapter.viewholder;

import android.view.View;

import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;

/**
 * Game stripe row; the fragment opens the game detail on click.
 */
public class ContentGameStripeViewHolder extends ContentEntryViewHolder {

    public ContentGameStripeViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin, int top_margin, ContentAdapter.OnItemClickListener listener) {
        super(itemView, activity, has_top_margin, top_margin, listener);
    }
}
