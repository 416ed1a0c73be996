package com.ixlelio.gntutils.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.adapter.viewholder.GNTViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the list adapters: holds the items, binds them through GNTViewHolder and filters them
 * with the subclass's filterData.
 */
public abstract class GNTBaseRecyclerViewAdapter extends RecyclerView.Adapter<GNTViewHolder> implements Filterable {

    protected ArrayList<Object> mObjects = new ArrayList<>();

    /**
     * The unfiltered items while a filter is applied, null otherwise.
     */
    private ArrayList<Object> mUnfilteredObjects;

    public interface OnItemEventListener {
        void onItemClick(View view, int position);

        void onActionEvent(View view, String id, int action, int position, String text);
    }

    public GNTBaseRecyclerViewAdapter() {
        super();
    }

    /**
     * Returns a new list of the items of mObjects that match the constraint, or null when the
     * adapter does not filter. mObjects must stay unchanged.
     */
    public abstract ArrayList<Object> filterData(String constraint);

    @Override
    public void onBindViewHolder(GNTViewHolder holder, int position) {
        holder.onBindViewHolder(mObjects.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    /**
     * Null when the position is out of range, so callers may probe an empty list.
     */
    public Object get(int position) {
        return position >= 0 && position < mObjects.size() ? mObjects.get(position) : null;
    }

    public List<?> getAll() {
        return mObjects;
    }

    public int indexOf(Object object) {
        return mObjects.indexOf(object);
    }

    public boolean contains(Object object) {
        return mObjects.contains(object);
    }

    public void add(Object object) {
        mObjects.add(object);
        if (mUnfilteredObjects != null) mUnfilteredObjects.add(object);
        notifyDataSetChanged();
    }

    public void add(int position, Object object) {
        mObjects.add(position, object);
        if (mUnfilteredObjects != null) mUnfilteredObjects.add(object);
        notifyDataSetChanged();
    }

    public void addAll(Collection<?> objects) {
        mObjects.addAll(objects);
        if (mUnfilteredObjects != null) mUnfilteredObjects.addAll(objects);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        Object object = mObjects.remove(position);
        if (mUnfilteredObjects != null) mUnfilteredObjects.remove(object);
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        mUnfilteredObjects = null;
        notifyDataSetChanged();
    }

    /**
     * Each query filters the full list, not the result of the previous query. The filtering runs
     * on the main thread in publishResults, where mObjects is read and swapped.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (mUnfilteredObjects != null) {
                    mObjects = mUnfilteredObjects;
                    mUnfilteredObjects = null;
                }
                ArrayList<Object> filtered = filterData(constraint == null ? "" : constraint.toString());
                if (filtered != null) {
                    mUnfilteredObjects = mObjects;
                    mObjects = filtered;
                }
                notifyDataSetChanged();
            }
        };
    }

    public static void setTopMargin(View itemView, Activity activity) {
        setTopMarginPixels(itemView, GNTDefaultSettings.getInstance().getTopMargin(activity));
    }

    public static void removeTopMargin(View itemView) {
        setTopMarginPixels(itemView, 0);
    }

    /**
     * Items of the first row (position below rowItems) get the settings' top margin when
     * hasTopMargin is set; all others get none, since a reused view may still carry it.
     */
    public static void setMargin(Activity activity, View itemView, boolean hasTopMargin, int position, int rowItems) {
        setMargin(activity, itemView, hasTopMargin, position,
                hasTopMargin && position < rowItems ? GNTDefaultSettings.getInstance().getTopMargin(activity) : 0, rowItems);
    }

    public static void setMargin(Activity activity, View itemView, boolean hasTopMargin, int position, int topMargin, int rowItems) {
        setTopMarginPixels(itemView, hasTopMargin && position < rowItems ? topMargin : 0);
    }

    private static void setTopMarginPixels(View itemView, int margin) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams && ((ViewGroup.MarginLayoutParams) params).topMargin != margin) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = margin;
            itemView.setLayoutParams(params);
        }
    }
}
