/*
 * Album screen built on WSSubcontentListFragment. newInstance sets the SDK, content id and margin
 * flag, and load asks getContentGroups for that id with the origin "wsalbum". A tapped song gets
 * its list position set before the song detail opens with mImage passed along.
 */
package com.ixlelio.wsutils.fragments;

import android.support.v4.util.ArrayMap;

import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.objects.Content;

/**
 * An album: cover, title and artist over its songs; a song opens its detail.
 */
public class WSAlbumFragment extends WSSubcontentListFragment {

    public static WSAlbumFragment newInstance(WorldShakingSDK sdk, String content_id, boolean has_top_margin) {
        WSAlbumFragment fragment = new WSAlbumFragment();
        fragment.setSDK(sdk);
        fragment.mContentID = content_id;
        fragment.mHasTopMargin = has_top_margin;
        return fragment;
    }

    @Override
    protected void load() {
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("id", mContentID);
        // The results arrive through the parent's mCallback.
        mSDK.getContentGroups(options, mCallback, "wsalbum");
    }

    @Override
    protected void onSubcontentClick(Content song, int position) {
        song.setPOS(position);
        WSFragmentActivity.launchSongDetail(mActivity, mImage, song);
    }
}
