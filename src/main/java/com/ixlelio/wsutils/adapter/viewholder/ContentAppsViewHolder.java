package com.ixlelio.wsutils.adapter.viewholder;

import android.view.View;

import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSMainActivity;

/**
 * Apps promotion row ("apps" content); the fragment opens the app's store link on click.
 */
public class ContentAppsViewHolder extends ContentEntryViewHolder {

    public ContentAppsViewHolder(View itemView, WSMainActivity activity, boolean has_top_margin, int top_margin, ContentAdapter.OnItemClickListener listener) {
        super(itemView, activity, has_top_margin, top_margin, listener);
    }
}
