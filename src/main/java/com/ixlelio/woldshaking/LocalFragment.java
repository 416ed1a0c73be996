/*
 * Abstract base for the app's fragments that, when created, stores the host activity, the screen
 * width and height in pixels and the default shared preferences for subclasses, and turns on its
 * options menu. It also holds an SDK reference set from outside.
 */
package com.ixlelio.woldshaking;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSMainActivity;

public abstract class LocalFragment extends Fragment {

    protected WSMainActivity mActivity;
    protected WorldShakingSDK mSDK;

    protected DisplayMetrics mMetrics;
    protected int mWidth;
    protected int mHeight;
    protected SharedPreferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Only a WSMainActivity can host this fragment; any other host fails this cast.
        mActivity = (WSMainActivity) getActivity();
        mMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mWidth = mMetrics.widthPixels;
        mHeight = mMetrics.heightPixels;
        mPrefs = GNTBaseUtils.getDefaultSharedPreferences(mActivity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Rebuilding the menu adjusts the host's action bar with these fixed arguments each time.
        mActivity.showHideActionBar(-2, -12);
    }

    /**
     * A no-op hook; subclasses override it to handle back presses forwarded to them.
     */
    public void onBackPressed() {
    }

    public WorldShakingSDK getSDK() {
        return mSDK;
    }

    /**
     * mSDK is not set in onCreate, so getSDK returns null until this runs.
     */
    public void setSDK(WorldShakingSDK SDK) {
        mSDK = SDK;
    }
}
