/*
 * Shows a two-column grid of apps fetched through the SDK, with an action bar search that filters
 * the adapter and a scroll listener that moves the action bar and adds a parallax effect to item
 * images. The factory stores the SDK, menu settings, click listener and top-margin flag in fields
 * before the view exists. onCreateView builds the list once and keeps the root view. onResume
 * requests apps while the adapter is empty, and the shared callback fills the adapter or shows the
 * empty view.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class WSAppsSlidesFragment extends WSFragment {
    /**
     * Root view kept after the first inflation, so later onCreateView calls return the same view
     * with the same adapter and items.
     */
    private View mView;
    private boolean mHasTopMargin;
    private WorldShakingSDK mSDK;
    /**
     * Sent as the request's parent id only when mMenuSettings is null.
     */
    private String mParentAppId;
    private GNTRecyclerView mRecyclerView;
    private AppAdapter mAppAdapter;
    private AppAdapter.OnItemClickListener mOnItemClickListener;
    private ProgressWheel mLoadingWheel;
    private TextView mEmptyView;
    private TextView mTitle;
    private WSSettings.WSMenuSettings mMenuSettings;

    public WSAppsSlidesFragment() {
        //Required empty constructor
    }

    /**
     * The listener and top-margin flag reach the adapter only when the view is first built, so
     * these setters must run before onCreateView.
     */
    public static WSAppsSlidesFragment newInstance(WorldShakingSDK sdk, WSSettings.WSMenuSettings menuSettings, AppAdapter.OnItemClickListener onItemClickListener, boolean has_top_margin) {
        WSAppsSlidesFragment fragment = new WSAppsSlidesFragment();
        fragment.setSDK(sdk);
        fragment.setMenuSettings(menuSettings);
        fragment.setListener(onItemClickListener);
        fragment.setHasTopMargin(has_top_margin);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        try {
            // Inflation and list setup run only once per fragment instance; later calls skip
            // straight to returning the kept view.
            if (mView == null) {
                mView = inflater.inflate(R.layout.fragment_apps_slides, container, false);

                mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
                mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);
                mEmptyView = (TextView) mView.findViewById(R.id.empty_view);

                final GridLayoutManager layout_manager = new GridLayoutManager(mActivity, 2, GridLayoutManager.VERTICAL, false);

                mAppAdapter = new AppAdapter(mActivity, this.mHasTopMargin, mOnItemClickListener, AppAdapter.HORIZONTAL, 2);

                //EmptyView
                RelativeLayout.LayoutParams emptyParams = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
                // Pushes the empty message down by the activity's top margin so it is not drawn
                // under the top bar.
                emptyParams.topMargin = GNTDefaultSettings.getInstance().getTopMargin(mActivity);
                mEmptyView.setLayoutParams(emptyParams);

                mRecyclerView.setLayoutManager(layout_manager);
                mRecyclerView.setEmptyView(mEmptyView);
                mRecyclerView.setAdapter(mAppAdapter);
                mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecoration());
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // This cast works because the GridLayoutManager set above is a subclass of
                        // LinearLayoutManager.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        try {
                            View c = recyclerView.getChildAt(0);

                            if (c != null) {
                                // Passes the scroll delta and the top of the first child so the
                                // activity can show or hide its action bar.
                                mActivity.showHideActionBar(dy, c.getTop());
                            }

                            //Parallax Effect
                            int first = layoutManager.findFirstVisibleItemPosition();
                            int last = layoutManager.findLastVisibleItemPosition();
                            // With first 4 and last 9 this gives 5, so the loop covers positions 4
                            // to 8. When nothing is visible both positions are -1, the count is 0
                            // and the loop does nothing.
                            int visible_views = Math.abs(first - last);

                            for (int i = first; i < first + visible_views; i++) {
                                // Each item view's tag must be its AppEntryViewHolder. A null view
                                // or another tag throws, and the catch below lets scrolling
                                // continue.
                                GNTUIUtils.setParallaxEffect(((AppEntryViewHolder) recyclerView.getLayoutManager().findViewByPosition(i).getTag()).mAppImage, dy);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Any failure during setup is only printed. The method then returns whatever mView
            // holds, which is null if inflation itself failed.
            e.printStackTrace();
        }
        return this.mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null if the view was never built. Fetching only while it has no items
        // keeps a return to this fragment from reloading a filled list.
        if (mAppAdapter != null) {
            if (mAppAdapter.getItemCount() <= 0) {
                getApps();
            }
        }
    }

    private void getApps() {
        try {
            if (mSDK != null) {
                ArrayMap<String, String> options = new ArrayMap<>();
                // Menu settings take priority over the id set through setParentAppId.
                options.put("parent_app_id", mMenuSettings != null ? mMenuSettings.getParent_app_id() : this.mParentAppId);
                // The result is delivered to mCallback, which updates the views built in
                // onCreateView.
                mSDK.getApps(options, mCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private GNTRequestUtils.GNTRequestCallback<ArrayList<App>> mCallback = new GNTRequestUtils.GNTRequestCallback<ArrayList<App>>() {

        @Override
        public void onSuccess(ArrayList<App> appsList) {
            // A non-empty result replaces the old items through clear then addAll. An empty result
            // keeps the current items and only shows the empty view. The loading wheel is hidden
            // in both cases.
            if (appsList.size() > 0) {
                mAppAdapter.clear();
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mAppAdapter.addAll(appsList);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }
            mLoadingWheel.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {
            // On failure the list is hidden and the empty view shown instead of stale items.
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.appfragment_menu, menu);

        //SearchView
        final MenuItem item = menu.findItem(R.id.action_search);
        // The search field is created here in code and attached below as the menu item's action
        // view.
        final GNTSearchView sv = new GNTSearchView(getContext());

        // The collapse flag makes the menu item expand into the search field and collapse back to
        // an icon.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, sv);

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Returning true lets the item expand. The refresh redraws the current items.
                mAppAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                mAppAdapter.notifyDataSetChanged();
                return true;
            }
        });

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Both submit and each text change run the adapter's filter. Returning false
                // leaves the SearchView's default handling in place.
                mAppAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                mAppAdapter.getFilter().filter(s);
                return false;
            }
        });

        // Swaps the home indicator to a back icon when search opens. This needs the host to be an
        // AppCompatActivity with a support action bar.
        sv.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_icon_back);
            }
        });
    }

    @Override
    public void setSDK(WorldShakingSDK mSDK) {
        this.mSDK = mSDK;
    }

    /**
     * Settings read by getApps to choose the parent app id.
     */
    public void setMenuSettings(WSSettings.WSMenuSettings menuSettings) {
        this.mMenuSettings = menuSettings;
    }

    public void setListener(AppAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public String getParentAppId() {
        return mParentAppId;
    }

    /**
     * Takes effect on the next fetch, and only when no menu settings were given.
     */
    public void setParentAppId(String parentAppId) {
        this.mParentAppId = parentAppId;
    }

    public boolean hasTopMargin() {
        return mHasTopMargin;
    }

    /**
     * Read only when the adapter is created in onCreateView, so changing it afterwards does not
     * affect the built list.
     */
    public void setHasTopMargin(boolean mHasTopMargin) {
        this.mHasTopMargin = mHasTopMargin;
    }
}
