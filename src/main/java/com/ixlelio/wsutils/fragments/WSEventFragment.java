package com.ixlelio.wsutils.fragments;

import com.ixlelio.wsutils.objects.Content;

/**
 * One event shown from the given Content, without loading: the event detail of
 * WSEventStripeFragment.
 */
public class WSEventFragment extends WSEventStripeFragment {

    public static WSEventFragment newInstance(Content content, boolean has_top_margin) {
        WSEventFragment fragment = new WSEventFragment();
        fragment.setContent(content);
        fragment.setContentID(content.getId());
        fragment.setHasTopMargin(has_top_margin);
        return fragment;
    }
}
