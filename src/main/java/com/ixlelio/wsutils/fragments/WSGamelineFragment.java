package com.ixlelio.wsutils.fragments;

import android.support.v4.util.ArrayMap;

import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.objects.Content;

/**
 * A game: the given Content's header at once, then the game loaded in full with its line (its
 * subcontent) on every resume; an entry opens its text.
 */
public class WSGamelineFragment extends WSSubcontentListFragment {
    private Content mContent;

    public static WSGamelineFragment newInstance(WorldShakingSDK sdk, Content content, String content_id, boolean has_top_margin) {
        WSGamelineFragment fragment = new WSGamelineFragment();
        fragment.setSDK(sdk);
        fragment.mContent = content;
        fragment.mContentID = content_id;
        fragment.mHasTopMargin = has_top_margin;
        return fragment;
    }

    @Override
    protected void load() {
        if (mContent != null) {
            show(mContent);
            mContent = null;
        }
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("parent_id", mContentID);
        mSDK.getContentPool(options, mCallback);
    }

    @Override
    protected void onSubcontentClick(Content entry, int position) {
        WSFragmentActivity.launchHTMLContent(mActivity, entry);
    }
}
