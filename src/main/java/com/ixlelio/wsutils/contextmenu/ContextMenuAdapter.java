package com.ixlelio.wsutils.contextmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSSettings;

import java.util.List;

/**
 * Rows of the context menu: each sub-menu's icon and title, in the order given, so a clicked
 * position indexes the sub-menus directly.
 */
public class ContextMenuAdapter extends ArrayAdapter<WSSettings.WSSubMenu> {

    private int mResource;

    public ContextMenuAdapter(Context context, int resource, List<WSSettings.WSSubMenu> items) {
        super(context, resource, items);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        WSSettings.WSSubMenuSettings settings = getItem(position).getSubMenuSettings();

        ((TextView) view.findViewById(R.id.context_menu_item_title)).setText(settings.getTitle());
        ImageView icon = (ImageView) view.findViewById(R.id.context_menu_item_icon);
        // getIcon throws for a null name, so a sub-menu without one shows no icon.
        if (settings.getIcon() != null) {
            icon.setImageResource(GNTBaseUtils.getIcon(settings.getIcon()));
        }
        icon.setVisibility(settings.getIcon() != null ? View.VISIBLE : View.GONE);
        return view;
    }
}
