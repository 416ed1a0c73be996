package com.ixlelio.wsutils.adapter.viewholder;

import android.view.View;

import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;

/**
 * Renders nothing: stands in for timeline items of a type no other holder shows.
 */
public class EmptyViewHolder extends GNTViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        // void
    }

    @Override
    public void onViewRecycled() {
        // void
    }
}
