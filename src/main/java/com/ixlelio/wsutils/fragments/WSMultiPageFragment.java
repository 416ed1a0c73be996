/*
 * Shows one Content as a swipeable set of pages, one per supported subcontent item, plus a
 * list-and-map pair when the content itself is a locations list. The Content is either handed in
 * or fetched by id through the SDK; getContent then calls createFragments to build the page
 * fragments and titles, and createViewPager to attach them. createViewPager does nothing until the
 * fragment has a host, so onCreateView calls it again once the view exists. The selected page
 * index is kept in a field so a rebuilt pager reopens on the same page.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.ContentAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.helper.WSFragmentPagerAdapter;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

public class WSMultiPageFragment extends WSFragment {
    private Content mContent;
    private View mView,mEmptyView;
    private FragmentActivity mActivity;
    private WorldShakingSDK mSDK;
    private PagerTabStrip mTabStripe;
    private ViewPager mViewPager;

    /**
     * Parallel to mFragments: index i holds the tab title of page i, so both lists are always
     * filled together in createFragments.
     */
    private ArrayList<String> mTitles;
    private ArrayList<WSFragment> mFragments;
    private WSFragmentPagerAdapter mWSFragmentPagerAdapter;
    /**
     * Used to fetch the Content when none was handed in, and the only identity saved across
     * re-creation.
     */
    private String mContentID;

    private boolean mHasTopMargin = false;
    private boolean mIsContentGroup = false;


    public WSMultiPageFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Because mContent is already set, getContent builds the fragments at once; its
     * createViewPager call does nothing yet because getHost() is null before attachment, so
     * onCreateView shows the pages later.
     */
    public static WSMultiPageFragment newInstance(Content content_object, boolean has_top_margin, boolean isContentGroup) {
        WSMultiPageFragment fragment = new WSMultiPageFragment();
        fragment.setContent(content_object);
        fragment.setHasTopMargin(has_top_margin);
        fragment.setIsContentGroup(isContentGroup);
        fragment.getContent();
        return fragment;
    }

    /**
     * Starts the SDK request immediately; if the response arrives before attachment, onCreateView
     * finds mContent set and shows the pages, otherwise onCreateView calls getContent again.
     */
    public static WSMultiPageFragment newInstance(WorldShakingSDK sdk, String content_id, boolean has_top_margin, boolean isContentGroup) {
        WSMultiPageFragment fragment = new WSMultiPageFragment();
        fragment.setSDK(sdk);
        fragment.setContentID(content_id);
        fragment.setHasTopMargin(has_top_margin);
        fragment.setIsContentGroup(isContentGroup);
        fragment.getContent();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system: the inputs of newInstance come back from onSaveInstanceState,
        // a given Content by its id, which onCreateView fetches again.
        if (savedInstanceState != null) {
            mContentID = savedInstanceState.getString("content_id");
            mHasTopMargin = savedInstanceState.getBoolean("has_top_margin");
            mIsContentGroup = savedInstanceState.getBoolean("is_content_group");
            mSDK = restoredSDK();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Prefers the explicit id; when only a Content object was given, its id is saved instead
        // so the restored instance can fetch it.
        outState.putString("content_id", mContent != null && mContentID == null ? mContent.getId() : mContentID);
        outState.putBoolean("has_top_margin", mHasTopMargin);
        outState.putBoolean("is_content_group", mIsContentGroup);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_multi_content, container, false);
        // Hidden until createViewPager has either a pager or the empty view to show.
        mView.setVisibility(View.GONE);
        mEmptyView = mView.findViewById(R.id.empty_view);
        mViewPager = (ViewPager) mView.findViewById(R.id.pager);
        mTabStripe = (PagerTabStrip) mView.findViewById(R.id.pager_tab_strip);
        if (GNTDefaultSettings.getInstance().getStyle().getAppearance().getColor_scheme().equals(GNTDefaultSettings.GNTAppColorScheme.BLACK)) {
            mTabStripe.setTabIndicatorColor(GNTDefaultSettings.getInstance().getStyle().getColors().getPrimary_color());
        }
        mActivity = getActivity();
        if (mHasTopMargin) {
            // The cast requires the pager to sit in a RelativeLayout; the top margin is the app's
            // top margin less 10 px, e.g. 56 becomes 46.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (mViewPager.getLayoutParams());
            params.setMargins(0, GNTDefaultSettings.getInstance().getTopMargin(mActivity) - 10, 0, 0);
            mViewPager.setLayoutParams(params);
        }

        try {
            // A restored or still-loading fragment has no Content yet and fetches it; otherwise
            // the fragments from newInstance are reused.
            if (mContent == null) {
                getContent();
            } else {
                createViewPager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }


    /**
     * With mContent set it builds synchronously; otherwise it requests by mContentID and builds in
     * the callback, so the pages appear only after the response.
     */
    public void getContent() {
        if (mContent == null) {
            ArrayMap<String, String> options = new ArrayMap<>();
            options.put("id", mContentID);
            // The flag chooses the SDK endpoint; both callbacks handle the response the same way.
            if (mIsContentGroup) {
                mSDK.getContentGroups(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
                    @Override
                    public void onSuccess(Content response) {
                        mContent = response;
                        createFragments();
                        createViewPager();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // An empty page list makes createViewPager show the empty view rather than
                        // leave the screen hidden.
                        error.printStackTrace();
                        mFragments = new ArrayList<>();
                        createViewPager();
                    }
                }, "wsmultipage");
            } else {
                mSDK.getContent(options, new GNTRequestUtils.GNTRequestCallback<Content>() {
                    @Override
                    public void onSuccess(Content response) {
                        mContent = response;
                        createFragments();
                        createViewPager();
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        mFragments = new ArrayList<>();
                        createViewPager();
                    }
                }, "wsmultipage");
            }
        } else {
            createFragments();
            createViewPager();
        }
    }


    /**
     * Rebuilds both lists from scratch, so repeated calls don't duplicate pages.
     */
    public void createFragments() {
        mFragments = new ArrayList<>();
        mTitles = new ArrayList<>();

        for (Content content : mContent.getSubcontent()) {
            WSFragment fragment = null;
            // Only event and song lists become pages; a subcontent of any other type is skipped,
            // e.g. [event_list, news, songs_list] gives two pages.
            switch (content.getType()) {
                case "event_list":
                    fragment = WSContentListFragment.newInstance(mSDK, content, ContentAdapter.EVENT_ENTRY, false, false);
                    ((WSContentListFragment) fragment).setPreventScrollListener(true);
                    break;
                case "songs_list":
                    fragment = WSContentListFragment.newInstance(mSDK, content, ContentAdapter.CHART_ENTRY, false, false);
                    ((WSContentListFragment) fragment).setPreventScrollListener(true);
                    break;
            }

            if (fragment != null) {
                mFragments.add(fragment);
                mTitles.add(content.getTitle());
            }
        }

        // A location list is shown as two pages: the list and a map
        WSFragment fragment = null, fragment_map = null;
        // Checks the top-level type, not the subcontent, and appends its two pages after any built
        // in the loop above.
        switch (mContent.getType()) {
            case "locations_list":
                fragment = WSContentListFragment.newInstance(mSDK, mContent, ContentAdapter.LOCATION_ENTRY, false, false);
                ((WSContentListFragment) fragment).setPreventScrollListener(true);
                fragment_map = WSMapFragment.newInstance(mContent.getSubcontent(), false);
                break;
            default:
                break;
        }


        if (fragment != null && fragment_map != null) {
            mFragments.add(fragment);
            mFragments.add(fragment_map);
            mTitles.add("Liste");
            mTitles.add("Karte");
        }
    }

    /**
     * Lives on the fragment, not the view, so it survives view re-creation and is restored by
     * setCurrentItem.
     */
    private int mActualPosition = 0;

    private void createViewPager() {
        // getHost() is null while detached, e.g. during newInstance or after a late network
        // response, and then nothing is touched.
        Object host = getHost();
        try {
            if (host != null) {
                if (mFragments.size() > 0) {
                    mViewPager = (ViewPager) mView.findViewById(R.id.pager);

                    // The child fragment manager ties the page fragments to this fragment's
                    // lifecycle.
                    mWSFragmentPagerAdapter = new WSFragmentPagerAdapter(getChildFragmentManager(), mFragments, mTitles);

                    mViewPager.setAdapter(mWSFragmentPagerAdapter);
                    mViewPager.addOnPageChangeListener(mOnPageChangeListener);
                    mViewPager.setCurrentItem(mActualPosition);

                } else {
                    // Reached on fetch errors and when no subcontent type is supported.
                    mViewPager.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                mView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Remembered so the next createViewPager reopens the page the user last selected.
            mActualPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void setContent(Content mContent) {
        this.mContent = mContent;
    }

    //SETTER
    public void setContentID(String mContentId) {
        this.mContentID = mContentId;
    }

    @Override
    public void setSDK(WorldShakingSDK mSDK) {
        this.mSDK = mSDK;
    }

    public void setHasTopMargin(boolean has_top_margin) {
        this.mHasTopMargin = has_top_margin;
    }

    public void setIsContentGroup(boolean mIsContentGroup) {
        this.mIsContentGroup = mIsContentGroup;
    }
}
