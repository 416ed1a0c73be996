/*
 * Base for screens that show one Content's header (image, title and subtitle) above a list of its
 * subcontent. onCreateView builds the view once. Then each onResume calls the subclass's load,
 * which fetches data and hands it to show, for example through the shared mCallback. A row click
 * passes the adapter's entry to onSubcontentClick. The header image starts from the bitmap left in
 * WSGlobals and gets a transition name built from the content id.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSGlobals;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

/**
 * A Content's image, title and subtitle over the list of its subcontent, loaded on every resume.
 * Base of the album and the game line.
 */
abstract class WSSubcontentListFragment extends WSFragment {
    /**
     * Set by subclass factories before the view exists. It forms the transition name and is what
     * load requests.
     */
    protected String mContentID;
    protected boolean mHasTopMargin = false;
    protected ImageView mImage;
    protected ContentAdapter mAdapter;
    private TextView mTitle;
    private TextView mSubtitle;

    /**
     * Shared request callback for subclasses. A reply that arrives after the fragment is detached
     * is dropped, and errors are only logged.
     */
    protected final GNTRequestUtils.GNTRequestCallback<Content> mCallback = new GNTRequestUtils.GNTRequestCallback<Content>() {
        @Override
        public void onSuccess(Content content) {
            if (isAdded()) {
                show(content);
            }
        }

        @Override
        public void onError(Throwable error) {
            error.printStackTrace();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subcontent_list, container, false);
        if (mHasTopMargin) {
            view.setPadding(0, GNTDefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
        }
        mImage = (ImageView) view.findViewById(R.id.content_image);
        mTitle = (TextView) view.findViewById(R.id.content_title);
        mSubtitle = (TextView) view.findViewById(R.id.content_subtitle);
        // The shared bitmap is taken once and then cleared, so a later screen cannot pick up this
        // one's image. If none was left, the image starts empty.
        mImage.setImageBitmap(WSGlobals.bitmap);
        WSGlobals.bitmap = null;
        // For example, a content id of 42 gives the transition name "transition_42".
        ViewCompat.setTransitionName(mImage, "transition_" + mContentID);

        mAdapter = new ContentAdapter(mActivity, ContentAdapter.SIMPLE_ENTRY, false);
        mAdapter.setOnItemClickListener(new ContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                onSubcontentClick(mAdapter.get(position), position);
            }

            @Override
            public void onActionClick(View v, int action, int position) {
                // simple rows have no actions
            }
        });
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        list.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume refreshes the header and the rows, for example when returning
        // from an opened entry.
        load();
    }

    protected abstract void load();

    protected abstract void onSubcontentClick(Content content, int position);

    protected void show(Content content) {
        mTitle.setText(content.getTitle());
        mSubtitle.setText(content.getSubtitle());
        // A null or empty image URL keeps whatever is already shown, such as the bitmap taken from
        // WSGlobals.
        if (content.getImage() != null && !content.getImage().isEmpty()) {
            Picasso.with(mActivity).load(content.getImage()).into(mImage);
        }
        // A null subcontent keeps the current rows, while any non-null list, even an empty one,
        // replaces them all.
        if (content.getSubcontent() != null) {
            mAdapter.clear();
            mAdapter.addAll(content.getSubcontent());
        }
    }
}
