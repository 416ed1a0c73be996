/*
 * Shows the apps under a parent app and lets the user follow or unfollow each one. A launch
 * overload starts the activity, with or without an app id extra. onCreate sets up the toolbar,
 * gets the WorldShakingSDK singleton and wires the recycler view to an AppFollowAdapter. It then
 * picks the app id from the extra or the default settings and calls getApps, whose response fills
 * the adapter through mCallback. Row actions go through mOnItemClickListener to follow or unfollow
 * the app's root content, and each success updates the adapter row in place. mAdapter and mSDK are
 * the state all these paths share.
 */
package com.ixlelio.wsutils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.adapter.GNTSimpleDividerItemDecoration;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.adapter.AppFollowAdapter;
import com.ixlelio.wsutils.base.WSFragment;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.IabResult;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

/*==============================================================
|| ==== WSSelectFollowingActivity class ====
||==============================================================*/

public class WSSelectFollowingActivity extends WSMainActivity{


    /**
     * Request code used only by the fragment overload of launch, so the fragment's
     * onActivityResult can recognise the return.
     */
    public static final int RETURN_FROM_SELECT = 0;
    public static final String TYPE_ONSTART = "start";
    public static final String TYPE_ONDEMAND = "ondemand";
    public static final String TYPE_LOGIN = "login";
    // Widgets
    private GNTRecyclerView mRecyclerView;
    private TextView mEmptyView;
    private LinearLayoutManager mLayoutManager;
    private AppFollowAdapter mAdapter;
    private ProgressWheel mLoadingWheel;
    private ActionBar mActionBar;
    /**
     * This stays null if WorldShakingSDK.getInstance throws in onCreate, and getApps then sends
     * nothing.
     */
    private WorldShakingSDK mSDK;

    /**
     * Request callback to handle server's responses
     */
    private GNTRequestUtils.GNTRequestCallback<ArrayList<App>> mCallback = new GNTRequestUtils.GNTRequestCallback<ArrayList<App>>() {
        @Override
        public void onSuccess(ArrayList<App> response) {
            // A non-empty list replaces the current rows: clear runs before addAll so that a
            // second load does not append duplicates. For a response of 3 apps the adapter ends
            // with exactly those 3. An empty list only shows the empty view and leaves the
            // existing rows untouched.
            if (response.size() > 0) {
                mAdapter.clear();
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.addAll(response);
            } else
                mEmptyView.setVisibility(View.VISIBLE);

            // The wheel is hidden on both branches, so loading ends whatever the list size.
            mLoadingWheel.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable error) {
            // Unlike an empty success, an error hides the list entirely.
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
        }
    };

    /*==============================================================
|| -------- METHODS ------
||==============================================================*/

    /**
     * Launches WSSelectFollowingActivity
     */

    public static void launch(AppCompatActivity activity, WSFragment fragment, String app_id) {
        Intent intent = new Intent(activity, WSSelectFollowingActivity.class);
        intent.putExtra(WSGlobals.EXTRA_APP_ID, app_id);
        // The fragment starts the activity, so the result goes to the fragment and not to the
        // hosting activity.
        fragment.startActivityForResult(intent, RETURN_FROM_SELECT);
        // overridePendingTransition only takes effect when called right after starting the
        // activity, so it must stay directly after the start call.
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }


    public static void launch(AppCompatActivity activity, String app_id) {
        Intent intent = new Intent(activity, WSSelectFollowingActivity.class);
        intent.putExtra(WSGlobals.EXTRA_APP_ID, app_id);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }


    /**
     * No extra is set, so onCreate falls back to the app id from GNTDefaultSettings.
     */
    public static void launch(AppCompatActivity activity) {
        Intent intent = new Intent(activity, WSSelectFollowingActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }


    /*==============================================================
   || -------- METHODS EVENTS (CREATE, DESTROY) ------
   ||==============================================================*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_folling_activty);

        // Reference to widgets
        Toolbar toolbar = (GNTToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        // mActivity is inherited. It must be set here because getStatusBarHeight, the layout
        // manager and the adapter below all receive it.
        mActivity = WSSelectFollowingActivity.this;

        toolbar.setNavigationIcon(R.drawable.ic_icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Try to instantiate WorldShakingSDK
        try {
            // If this throws, the message is shown and finish() is called. finish() does not leave
            // onCreate, so the rest of the setup still runs with mSDK null.
            mSDK = WorldShakingSDK.getInstance();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
        // setStatusBarColor exists only from Lollipop, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(WSSelectFollowingActivity.this, R.color.Black));
        }

        mLoadingWheel = (ProgressWheel) findViewById(R.id.loading_wheel);
        mRecyclerView = (GNTRecyclerView) findViewById(R.id.recycler_view);
        mEmptyView = (TextView) findViewById(R.id.empty_view);


        // Sets empty view style
        mEmptyView.setText(getString(R.string.no_content));
        // The cast requires the empty view's parent in the layout to be a RelativeLayout. The top
        // margin is set to the status bar height.
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) mEmptyView.getLayoutParams();
        textParams.topMargin = GNTBaseUtils.getStatusBarHeight(mActivity);

        mEmptyView.setLayoutParams(textParams);

        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new GNTSimpleDividerItemDecoration());
        mAdapter = new AppFollowAdapter(mActivity, false, mOnItemClickListener);
        mRecyclerView.setAdapter(mAdapter);

        // The empty view starts hidden while loading, and mCallback alone decides whether to show
        // it.
        mEmptyView.setVisibility(View.GONE);
        String app_id = getIntent().getStringExtra(WSGlobals.EXTRA_APP_ID);
        // A missing extra, as with the one-argument launch, means the default app id is used as
        // the parent.
        if (app_id == null) {
            app_id = GNTDefaultSettings.getInstance().getAppid();
        }
        getApps(app_id);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so that rebuilding it does not add the items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.following_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The finish item does the same as the toolbar back arrow. Returning true marks the
        // selection as handled.
        if (item.getItemId() == R.id.action_finsih) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /*==============================================================
|| -------- METHODS (INITIALIZATION) ------
||==============================================================*/

    /**
     * Requests apps list to server
     */
    private void getApps(String app_id) {
        // Tries to send the request
        try {
            // The request is asynchronous, and its result arrives in mCallback. When mSDK is null
            // nothing is sent.
            if (mSDK != null) {
                ArrayMap<String, String> options = new ArrayMap<String, String>();
                options.put(WSGlobals.KEY_PARENT_APP_ID, app_id);
                mSDK.getApps(options, mCallback);
            }
        } catch (Exception e) {
            // An exception here is only printed, so the loading wheel stays visible and the empty
            // view stays hidden.
            e.printStackTrace();
        }
    }

    private AppFollowAdapter.OnItemClickListener mOnItemClickListener = new AppFollowAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, App object) {
        }

        @Override
        public void onActionClick(View view, int action, int position) {
            // The row is looked up by adapter position. The Content carries only the app's root
            // content id, so follow and unfollow act on that content and not on the App object.
            final App object = (App) mAdapter.get(position);
            Content mContent = new Content();
            mContent.setId(String.valueOf(object.getRootcontent_id()));
            // Only ACTION_LIKE and ACTION_FOLLOW are dispatched, and any other action code is
            // ignored.
            switch (action) {
                case WSGlobals.ACTION_LIKE:
                    handleActionLike(object, mContent, position);
                    break;
                case WSGlobals.ACTION_FOLLOW:
                    handleActionFollowing(object, mContent, position);
                    break;
                default:
                    break;
            }
        }
    };

    private void handleActionLike(final App object, final Content mContent, final int position) {
        // Whether to follow or unfollow depends on the row's current flag. The success callbacks
        // look the row up again by position when the response arrives, so that position must still
        // point at the same app.
        if (!object.isFollowing()) {
            mContent.follow(mSDK, new WorldShakingSDK.InteractionCallback() {
                        @Override
                        public void onSuccess(final Interaction mInteraction) {
                            ((App) mAdapter.get(position)).setFollowing(true);
                            // notifyDataSetChanged redraws every row, not just the one whose flag
                            // changed.
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable mThrowable) {
                            // TODO need to set error message to user.
                        }
                    }
            );

        } else {
            mContent.unfollow(mSDK, new WorldShakingSDK.InteractionCallback() {
                @Override
                public void onSuccess(final Interaction mInteraction) {
                    ((App) mAdapter.get(position)).setFollowing(false);
                    mAdapter.notifyDataSetChanged();

                }

                @Override
                public void onError(Throwable mThrowable) {
                    //TODO need to send error message to user from here.
                }
            });
        }
    }

    /**
     * Does the same as handleActionLike, and also keeps the displayed follower count in step on
     * success.
     */
    private void handleActionFollowing(final App object, final Content mContent, final int position) {
        if (!object.isFollowing()) {
            mContent.follow(mSDK, new WorldShakingSDK.InteractionCallback() {
                        @Override
                        public void onSuccess(final Interaction mInteraction) {
                            ((App) mAdapter.get(position)).setFollowing(true);
                            int num_follower = ((App) mAdapter.get(position)).getNum_follows();
                            // The count changes locally and is not fetched again. For example, 12
                            // follows becomes 13 after a follow, and an unfollow then brings it
                            // back to 12.
                            num_follower++;
                            ((App) mAdapter.get(position)).setNum_follows(num_follower);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable mThrowable) {
                            // TODO need to set error message to user.
                        }
                    }
            );

        } else {
            mContent.unfollow(mSDK, new WorldShakingSDK.InteractionCallback() {
                @Override
                public void onSuccess(final Interaction mInteraction) {
                    ((App) mAdapter.get(position)).setFollowing(false);
                    int num_follower = ((App) mAdapter.get(position)).getNum_follows();
                    num_follower--;
                    ((App) mAdapter.get(position)).setNum_follows(num_follower);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable mThrowable) {
                    //TODO need to send error message to user from here.
                }
            });
        }
    }

    /**
     * Billing setup and the fragment action callbacks do nothing in this activity.
     */
    @Override
    public void onBillingSetupFinished(IabResult result) {

    }

    @Override
    public void onFragmentActionCallback(int intent_type, String fragment, Object object) {

    }

    @Override
    public void onLocalFragmentActionCallback(int action, Object object) {

    }


    @Override
    public void onBackPressed() {
        // The toolbar back arrow and the finish menu item both end up here, and it only defers to
        // the base class.
        super.onBackPressed();
    }
}
