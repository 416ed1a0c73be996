/*
 * Fetches a content group by ID through the SDK and fills an auto-cycling image slider with one
 * slide per subcontent image, changing slides with a zoom-out transition. onCreateView caches the
 * views, sets the empty-state text and its top margin, and attaches a list adapter with one row
 * per slider transformer. Each onResume requests the group again. createImageList replaces the old
 * slides and hides the loading wheel. onStop stops cycling and clears the slides, so the next
 * resume rebuilds them from a fresh request.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.objects.Content;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class WSImageSliderPrototypeFragment extends WSFragment {
    /**
     * Time each slide stays on screen, in milliseconds, passed to setDuration: 10000 means 10
     * seconds.
     */
    private static final int SLIDER_DURATION = 10000;
    private String mContentID;
    private WorldShakingSDK mSDK;
    private View mView;

    protected ListView mListView;
    protected GridLayoutManager mLayoutManager;
    protected TextView mEmptyView;
    protected SwipeRefreshLayout mRefreshLayout;
    protected ProgressWheel mLoadingWheel;
    private Content mParentContent;
    private SliderLayout mSlider;
    private TextSliderView mTextSliderView;
    private ContentAdapter mAdapter;

    public static WSImageSliderPrototypeFragment newInstance(WorldShakingSDK sdk, String contentID) {
        WSImageSliderPrototypeFragment imageslider_fragment = new WSImageSliderPrototypeFragment();
        imageslider_fragment.setSDK(sdk);
        imageslider_fragment.setContentID(contentID);
        return imageslider_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_imageslider_prototype, container, false);
        try {
            // initialize
            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
            mListView = (ListView) mView.findViewById(R.id.list_view);
            mSlider = (SliderLayout) mView.findViewById(R.id.slider);
            mEmptyView = (TextView) mView.findViewById(R.id.empty_view);

            String empty_text = getString(R.string.no_content);

            mEmptyView.setText(empty_text);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
            // Pushes the empty text down by the app's top margin. The cast only succeeds when the
            // text's parent is a RelativeLayout; otherwise the exception is caught and printed.
            params.topMargin = GNTDefaultSettings.getInstance().getTopMargin(mActivity);

            mEmptyView.setLayoutParams(params);
            mLayoutManager = new GridLayoutManager(mActivity, 1);
            mListView.setAdapter(new TransformerAdapter(mActivity));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();
        getImages();
        if (mAdapter != null) {
            getImages();
        }
    }


    /**
     * Requests the group whose "id" is mContentID. On success the parent is kept and its
     * subcontent becomes the slides. On error the trace is only printed, and the loading wheel
     * stays visible because only createImageList hides it.
     */
    private void getImages() {
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("id", mContentID);

        mSDK.pullContentGroups(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
            @Override
            public void onSuccess(Content content) {
                mParentContent = content;
                createImageList(content.getSubcontent());
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Removing all sliders first keeps repeated resumes from stacking duplicate slides. After the
     * loop, mTextSliderView refers to the last slide added. A null or empty list leaves the
     * existing slides untouched and hands the empty text to the list view. The loading wheel is
     * hidden in both branches.
     */
    private void createImageList(ArrayList<Content> content) {
        if (content != null && content.size() > 0) {
            try {
                mSlider.removeAllSliders();

                for (int count = 0; count < content.size(); count++) {
                    mTextSliderView = new TextSliderView(mActivity);
                    mTextSliderView.image(content.get(count).getImage());
                    mSlider.addSlider(mTextSliderView);
                }
                mSlider.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
                mSlider.setDuration(SLIDER_DURATION);
                mSlider.startAutoCycle();
                mEmptyView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mListView.setEmptyView(mEmptyView);
        }

        mLoadingWheel.setVisibility(View.GONE);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Auto-cycling is stopped before the slides are removed; onResume loads them again and
        // createImageList restarts the cycling.
        mSlider.stopAutoCycle();
        mSlider.removeAllSliders();
        mTextSliderView = null;

        super.onStop();
    }

    public void setContentID(String contentID) {
        mContentID = contentID;
    }

    @Override
    public void setSDK(WorldShakingSDK sdk) {
        mSDK = sdk;
    }


    /**
     * Lists one row per SliderLayout.Transformer constant. getItem returns the constant's name,
     * and each row is inflated fresh from image_slider_item.
     */
    public class TransformerAdapter extends BaseAdapter {

        private Context mContext;

        public TransformerAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return SliderLayout.Transformer.values().length;
        }

        @Override
        public Object getItem(int position) {
            return SliderLayout.Transformer.values()[position].toString();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return LayoutInflater.from(mContext).inflate(R.layout.image_slider_item, null);
        }
    }


}
