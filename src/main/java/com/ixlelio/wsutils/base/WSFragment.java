package com.ixlelio.wsutils.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.wsutils.WorldShakingSDK;

/**
 * The host activity must be a WSMainActivity, because onCreate casts getActivity() to it.
 */
public abstract class WSFragment extends Fragment {

	protected WSMainActivity mActivity;
	protected DisplayMetrics mMetrics;
	protected SharedPreferences mPrefs;
	protected WorldShakingSDK mSDK;

	protected int mHeight, mWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is needed so that onCreateOptionsMenu runs and resets the app bar.
		setHasOptionsMenu(true);
		mActivity = (WSMainActivity) getActivity();

		mMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		mWidth = mMetrics.widthPixels;
		mHeight = mMetrics.heightPixels;

		mPrefs = GNTBaseUtils.getDefaultSharedPreferences(mActivity);

		mActivity.checkAppBarVisibility();
	}

	/**
	 * For a fragment re-created by the system, which has lost the SDK that newInstance gave it:
	 * the app's SDK, or null (said in the log) before the SDK is set up.
	 */
	protected static WorldShakingSDK restoredSDK() {
		try {
			return WorldShakingSDK.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// A negative dy reveals the app bar. Since -12 is below -10, a transparent bar gets its
		// background color.
		mActivity.showHideActionBar(-2, -12);
	}

	public WorldShakingSDK getSDK() {
		return mSDK;
	}

	public void setSDK(WorldShakingSDK mSDK) {
		this.mSDK = mSDK;
	}

	public void onBackPressed() {
		/* Override to handle back press in Fragment */
	}
}
