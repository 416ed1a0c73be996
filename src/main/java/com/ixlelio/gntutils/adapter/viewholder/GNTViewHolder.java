package com.ixlelio.gntutils.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of a GNTBaseRecyclerViewAdapter. The adapter hands each holder its item and position,
 * and the holder casts the item itself.
 */
public abstract class GNTViewHolder extends RecyclerView.ViewHolder {

    public GNTViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBindViewHolder(Object object, int position);

    public abstract void onViewRecycled();
}
