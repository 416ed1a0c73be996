/*
 * Shows the apps under one parent app id in a recycler list, with search, an empty-state view and
 * a parallax scroll effect. A factory sets the SDK, the click listener, the top-margin flag, and
 * either a plain parent id or menu settings that carry one. onResume then calls getApps whenever
 * the adapter is empty, and the shared callback fills the list or shows the empty view. The view
 * tree is built once and cached in mView. Search text from the options-menu search view goes
 * straight to the adapter's filter.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTUIUtils;
import com.ixlelio.gntutils.adapter.GNTSimpleDividerItemDecoration;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.gntutils.widgets.GNTSearchView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.adapter.AppAdapter;
import com.ixlelio.wsutils.adapter.viewholder.AppEntryViewHolder;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.objects.App;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class WSAppsFragment extends WSFragment {
    private GNTRecyclerView mRecyclerView;
    private TextView mEmptyView;
    private AppAdapter mAppAdapter;
    private WorldShakingSDK mSDK;
    private ProgressWheel mLoadingWheel;
    private View mView;
    private SwipeRefreshLayout mRefreshLayout;
    private String mParentAppId;
    private WSSettings.WSMenuSettings mHotMenuSettings;
    private boolean mHasTopMargin;
    private AppAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * Builds a fragment keyed by a plain parent id; no menu settings are set, so getApps sends
     * this id.
     */
    public static WSAppsFragment newInstance(WorldShakingSDK sdk, String parent_app_id, AppAdapter.OnItemClickListener onItemClickListener, boolean has_top_margin) {
        WSAppsFragment fragment = new WSAppsFragment();
        fragment.setSDK(sdk);
        fragment.setParentAppId(parent_app_id);
        fragment.setListener(onItemClickListener);
        fragment.setHasTopMargin(has_top_margin);

        return fragment;
    }

    /**
     * Builds a fragment from menu settings; getApps prefers their parent id, and mParentAppId
     * stays null here.
     */
    public static WSAppsFragment newInstance(WorldShakingSDK sdk, WSSettings.WSMenuSettings settings, AppAdapter.OnItemClickListener onItemClickListener, boolean has_top_margin) {
        WSAppsFragment fragment = new WSAppsFragment();
        fragment.setSDK(sdk);
        fragment.setHotMenuSettings(settings);
        fragment.setListener(onItemClickListener);
        fragment.setHasTopMargin(has_top_margin);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try{
        // Built only on the first call; later calls return the cached tree with its adapter
        // contents unchanged.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_contents, container, false);
            mLoadingWheel = (ProgressWheel)mView.findViewById(R.id.loading_wheel);
            mRecyclerView = (GNTRecyclerView)mView.findViewById(R.id.recycler_view);
            mEmptyView = (TextView)mView.findViewById(R.id.empty_view);
            mRefreshLayout = (SwipeRefreshLayout)mView.findViewById(R.id.swipeRefreshLayout);
            LinearLayoutManager layout_manager = new LinearLayoutManager(mActivity);
            // The adapter takes the listener and margin flag stored by the factory, so those
            // setters must run before the view is created.
            mAppAdapter = new AppAdapter(mActivity, mHasTopMargin, mOnItemClickListener);

            // The empty message is moved down by the global top margin from GNTDefaultSettings,
            // the same offset used for the refresh spinner below.
            RelativeLayout.LayoutParams empty_params = (RelativeLayout.LayoutParams)mEmptyView.getLayoutParams();
            empty_params.topMargin = GNTDefaultSettings.getInstance().getTopMargin(mActivity);
            mEmptyView.setLayoutParams(empty_params);

            mRecyclerView.setLayoutManager(layout_manager);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setEmptyView(mEmptyView);
            mRecyclerView.setAdapter(mAppAdapter);
            mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecoration());
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                    try {
                        View view = recyclerView.getChildAt(0);
                        if (view != null) {
                            // The scroll delta and the first visible child's top edge are passed
                            // to the host activity's showHideActionBar.
                            mActivity.showHideActionBar(dy, view.getTop());
                        }

                        int first_item = layoutManager.findFirstVisibleItemPosition();
                        // The count is the gap between the first and last visible positions, so
                        // the loop runs from the first position up to the last minus one; with
                        // positions 3 to 7 visible it touches 3, 4, 5 and 6.
                        int visible_item_count = Math.abs(first_item - layoutManager.findLastVisibleItemPosition());
                        for (int i = first_item; i < first_item + visible_item_count; i++) {
                            // Each row's tag must hold its AppEntryViewHolder; a missing view or
                            // another tag type throws, and the catch skips the rest of this scroll
                            // event.
                            AppEntryViewHolder holder = (AppEntryViewHolder)recyclerView.getLayoutManager().findViewByPosition(i).getTag();
                            ImageView imageView = holder.mAppImage;
                            GNTUIUtils.setParallaxEffect(imageView, dy);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The spinner starts at the top margin, so it appears at the same offset as the empty
            // view.
            mRefreshLayout.setProgressViewOffset(true, 0, GNTDefaultSettings.getInstance().getTopMargin(mActivity));
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getApps();
                }
            });
            // Pull-to-refresh is disabled here, so onRefresh fires only if the layout is enabled
            // again elsewhere; otherwise loading comes from onResume.
            mRefreshLayout.setEnabled(false);
        }
        } catch(Throwable e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.appfragment_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // A custom search view replaces the item's action view, and it collapses back to the icon
        // when closed.
        GNTSearchView sv = new GNTSearchView(getContext());

        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, sv);

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Both expand and collapse only redraw the current rows.
                mAppAdapter.notifyDataSetChanged();
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mAppAdapter.notifyDataSetChanged();
                return true; // Return true to collapse action view
            }
        });

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit and every text change both run the adapter's filter, so results follow
                // each keystroke; returning false leaves the search view's default handling in
                // place.
                mAppAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                mAppAdapter.getFilter().filter(s);
                return false;
            }
        });

        sv.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host to be an AppCompatActivity with a support action bar;
                // tapping search swaps the up indicator for the back icon.
                ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                actionBar.setHomeAsUpIndicator(R.drawable.ic_icon_back);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Apps load on resume only while the adapter is empty, so a filled list is not fetched
        // again, while an empty result or a failed request is retried on the next resume.
        if (mAppAdapter != null && mAppAdapter.getItemCount() <= 0) {
            getApps();
        }
    }

    private void getApps() {
        try {
            if (mSDK != null) {

                ArrayMap<String, String> options = new ArrayMap<>();
                // Menu settings win over the plain id when both are present.
                options.put("parent_app_id", mHotMenuSettings != null ? mHotMenuSettings.getParent_app_id() : mParentAppId);
                // The request runs asynchronously and its result arrives in mCallback; with no SDK
                // set, nothing is requested and the loading wheel stays visible.
                mSDK.getApps(options, mCallback);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private GNTRequestUtils.GNTRequestCallback<ArrayList<App>> mCallback = new GNTRequestUtils.GNTRequestCallback<ArrayList<App>>() {
        @Override
        public void onSuccess(ArrayList<App> appList) {
            // A non-empty result replaces the adapter contents; an empty one only shows the empty
            // view and leaves earlier rows in the adapter.
            if (appList.size() > 0) {
                mAppAdapter.clear();
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mAppAdapter.addAll(appList);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }

            // In both branches the wheel is hidden and any pull-to-refresh spinner is stopped.
            mLoadingWheel.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(Throwable error) {
            // On failure the list is hidden and the empty view is shown in its place.
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
        }
    };

    @Override
    public void setSDK(WorldShakingSDK mSDK) { this.mSDK = mSDK;}

    /**
     * Once set, getApps uses the parent id from these settings instead of mParentAppId.
     */
    public void setHotMenuSettings(WSSettings.WSMenuSettings mHotMenuSettings) { this.mHotMenuSettings = mHotMenuSettings;}

    public void setListener(AppAdapter.OnItemClickListener onItemClickListener) { this.mOnItemClickListener = onItemClickListener;}

    public String getParentAppId() { return mParentAppId; }

    public void setParentAppId(String mParentAppId) { this.mParentAppId = mParentAppId; }

    public boolean hasTopMargin() { return mHasTopMargin;}

    public void setHasTopMargin(boolean mHasTopMargin) { this.mHasTopMargin = mHasTopMargin;}
}
