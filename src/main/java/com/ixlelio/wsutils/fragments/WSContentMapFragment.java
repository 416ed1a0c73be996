/*
 * Loads the content group for one id and hands its subcontent to the inherited map, which puts one
 * marker on it per entry. newInstance sets the SDK and id before the view exists. The request runs
 * only when the view is created with no list yet, so a recreated view reuses the list kept from
 * the earlier load.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.objects.Content;

/**
 * The map of a menu entry: the content group of its id, one marker per subcontent.
 */
public class WSContentMapFragment extends WSMapFragment {
    private String mContentID;

    public static WSContentMapFragment newInstance(WorldShakingSDK sdk, String id, boolean has_top_margin) {
        WSContentMapFragment fragment = new WSContentMapFragment();
        fragment.setSDK(sdk);
        fragment.mContentID = id;
        fragment.setHasTopMargin(has_top_margin);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // mContents is filled by an earlier successful load, because showContents stores the list.
        // super.onCreateView has already drawn that list, so a second fetch is skipped.
        if (mContents != null) {
            return view;
        }
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("id", mContentID);
        mSDK.getContentGroups(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
            @Override
            public void onSuccess(Content content) {
                // The reply can arrive after the fragment is removed, and showContents needs the
                // map view and the activity, so the result is dropped then.
                if (isAdded()) {
                    showContents(content.getSubcontent());
                }
            }

            @Override
            public void onError(Throwable error) {
                // Errors are only logged, and the map stays without markers.
                error.printStackTrace();
            }
        }, "wscontentmap");
        return view;
    }
}
