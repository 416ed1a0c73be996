package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTUIUtils;

/**
 * SearchView whose query field uses the app typeface.
 */
public class GNTSearchView extends SearchView {

    //region Constructors
    public GNTSearchView(Context context) {
        super(context);
        if(!isInEditMode()) {
            TextView query = findViewById(android.support.v7.appcompat.R.id.search_src_text);
            if (query != null) {
                GNTUIUtils.setTypeface(query, Typeface.NORMAL, null);
            }
        }
    }
    //endregion
}
