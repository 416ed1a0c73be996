/*
 * Shows a single Content item: a header image 0.7 of the screen width tall, a title, an optional
 * subtitle and an HTML body. The fragment is built either from a Content object or from an id,
 * which onCreateView resolves through the SDK before calling createUI. The root view stays hidden
 * until createUI has filled it. Scrolling moves the header up at half speed and the floating
 * button at full speed. Only the id and the margin flag survive re-creation, so a re-created
 * fragment always fetches its content again.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTFloatingActionButton;
import com.ixlelio.gntutils.widgets.GNTScrollView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WSContentFragment extends WSFragment {

    public static final String ACTION_OPEN_WS_PLAYER = "open_player";
    private ContentAdapter mAdapter;
    private Content mContent;
    private View mFloatingHeader;
    private TextView mContentTitle;
    private TextView mContentSubTitle;
    private View mContentLayout;
    private TextView mContentContent;
    private String mContentID;
    private ImageView mHeaderImage;
    private View mView;
    private SimpleDateFormat mDateFormatTime;
    private SimpleDateFormat mDateFormat;
    private GNTFloatingActionButton mFloatingButton;
    /**
     * Set in onCreateView to 0.7 of mWidth, for example 1080 px wide gives 756 px, and reused to
     * size the header and the Picasso resize.
     */
    private int mImageHeight;
    private boolean mHasTopMargin = false;
    private GNTScrollView mScrollView;
    private WorldShakingSDK mSDK;

    /**
     * mSDK must be set on this path, because onCreateView calls mSDK.getContent whenever mContent
     * is null.
     */
    public static WSContentFragment newInstance(WorldShakingSDK sdk, String content_id, boolean has_top_margin) {
        WSContentFragment fragment = new WSContentFragment();
        fragment.setContentID(content_id);
        fragment.setSDK(sdk);
        fragment.setHasTopMargin(has_top_margin);
        return fragment;
    }

    /**
     * Gets an instance of the WSContentFragment
     **/
    public static WSContentFragment newInstance(Content content, boolean has_top_margin) {
        // No SDK is set here; onCreateView uses the given Content directly and makes no request.
        WSContentFragment fragment = new WSContentFragment();
        fragment.setContent(content);
        fragment.setHasTopMargin(has_top_margin);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
        // Re-created by the system: the inputs of newInstance come back from onSaveInstanceState,
        // a given Content by its id, which onCreateView fetches again.
        if (savedInstance != null) {
            mContentID = savedInstance.getString("content_id");
            mHasTopMargin = savedInstance.getBoolean("has_top_margin");
            mSDK = restoredSDK();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When the fragment was built from a Content with no id, that Content's id is saved
        // instead, so onCreate restores an id and onCreateView fetches the item again.
        outState.putString("content_id", mContent != null && mContentID == null ? mContent.getId() : mContentID);
        outState.putBoolean("has_top_margin", mHasTopMargin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Defining once the fragment
        mView = inflater.inflate(R.layout.content_fragment, container, false);
        // Kept hidden until createUI runs; if the request fails, onError only logs and the view
        // stays hidden.
        mView.setVisibility(View.GONE);

        mActivity = (WSMainActivity) getActivity();

        // Getting the views
        mFloatingHeader = mView.findViewById(R.id.floating_header);
        mHeaderImage = (ImageView) mView.findViewById(R.id.header_image);
        mContentTitle = (TextView) mView.findViewById(R.id.content_title);
        mContentSubTitle = (TextView) mView.findViewById(R.id.content_subtitle);
        mContentLayout = mView.findViewById(R.id.content_layout);
        mContentContent = (TextView) mView.findViewById(R.id.content_content);
        mFloatingButton = (GNTFloatingActionButton) mView.findViewById(R.id.floating_actionbutton);
        mScrollView = (GNTScrollView) mView.findViewById(R.id.scrollview);

        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        mDateFormatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // Configuring the scrollview
        mScrollView.setOnScrollChangedListener(new GNTScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t) {
                int scrollY = mScrollView.getScrollY();
                // The header moves up at half the scroll distance while the button moves the full
                // distance, so it stays with the content: scrollY 200 gives -100 for the header
                // and -200 for the button.
                mFloatingHeader.setTranslationY(-(scrollY * 0.5f));
                mFloatingButton.setTranslationY(-scrollY);
            }
        });

        mWidth = mMetrics.widthPixels;
        mImageHeight = (int) (mWidth * 0.7);

        // Sets the image height to 0.7 of the width
        mFloatingHeader.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mImageHeight));
        mHeaderImage.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mImageHeight));
        // The top padding equal to the header height places the text below the image area, and the
        // scroll then slides it over the slower-moving header.
        mContentLayout.setPadding(0, mImageHeight, 0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFloatingButton.getLayoutParams();
        // The button's centre sits on the header's bottom edge: with a 756 px header and a 112 px
        // button, topMargin is 756 - 56 = 700.
        params.topMargin = mImageHeight - getResources().getDimensionPixelSize(R.dimen.fab_size_normal) / 2;
        mFloatingButton.setLayoutParams(params);

        // When the Content View has to start in another point than the begining (always that it has a top ActionBar)
        if (hasTopMargin()) {
            RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) mFloatingHeader.getLayoutParams();
            // With a top margin, the header and scroll view start 10 px above the
            // GNTDefaultSettings top margin. The button keeps its margin from above and adds the
            // top margin minus 20.
            headerParams.topMargin = GNTDefaultSettings.getInstance().getTopMargin(mActivity) - 10;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            layoutParams.topMargin = GNTDefaultSettings.getInstance().getTopMargin(mActivity) - 10;
            mScrollView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) mFloatingButton.getLayoutParams();
            buttonLayoutParams.topMargin = buttonLayoutParams.topMargin + GNTDefaultSettings.getInstance().getTopMargin(mActivity) - 20;
        }
        try {
            // mContent is null when the fragment was built from an id or re-created, so the item
            // is fetched; otherwise the UI is filled at once.
            if (mContent == null) {

                ArrayMap<String, String> options = new ArrayMap<>();
                options.put("id", mContentID);

                mSDK.getContent(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
                    @Override
                    public void onSuccess(Content response) {
                        // The response is stored before createUI, because createUI reads
                        // everything from mContent.
                        mContent = response;
                        createUI();
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }
                }, "content");
            } else {
                createUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    private void createUI() {
        // Requires mContent to be non-null and the activity to have a support ActionBar, whose
        // title becomes the content title.
        mActivity.getSupportActionBar().setTitle(mContent.getTitle());
        mContentContent.setText(Html.fromHtml(mContent.getContent()));
        mContentTitle.setText(mContent.getTitle());
        // A null or empty subtitle hides its TextView instead of showing blank space.
        if (mContent.getSubtitle() != null && !mContent.getSubtitle().equals("")) {
            mContentSubTitle.setText(mContent.getSubtitle());
        } else {
            mContentSubTitle.setVisibility(View.GONE);
        }

        // The primary colour fills the header first; when an image URL is present, Picasso
        // replaces it with the image resized to the header size and centre-cropped.
        mHeaderImage.setImageDrawable(new ColorDrawable(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color()));
        if (mContent.getImage() != null && !mContent.getImage().equals("")) {
            Picasso.with(mActivity).load(mContent.getImage()).resize(mWidth, mImageHeight).centerCrop().into(mHeaderImage);
        }

        // The floating button is hidden here once the content is shown.
        mFloatingButton.setVisibility(View.GONE);
        mView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        mActivity.showHideActionBar(-3, -11);
    }

    // Setters & Getters

    public void setSDK(WorldShakingSDK mSDK) {
        this.mSDK = mSDK;
    }

    public void setContentID(String mContentID) {
        this.mContentID = mContentID;
    }

    public void setContent(Content mContent) {
        this.mContent = mContent;
    }

    public boolean hasTopMargin() {
        return mHasTopMargin;
    }

    public void setHasTopMargin(boolean mhasTopMargin) {
        this.mHasTopMargin = mhasTopMargin;
    }
}
