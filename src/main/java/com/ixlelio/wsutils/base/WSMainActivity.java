/*
 * Base activity for the app's screens that wires together in-app billing, a connectivity watcher,
 * a location-permission result handler and scroll-driven showing and hiding of the app bar.
 * Billing starts only when a subclass calls createInAppBilling with a licence. A successful setup
 * calls the subclass's onBillingSetupFinished and starts an inventory query whose result is kept
 * in mInventory, which updateInventory refreshes later. The connectivity receiver is registered in
 * onResume and removed in onPause, so the no-connection dialog only appears while the activity is
 * in the foreground. Fragments report back through the abstract callbacks and passData, and drive
 * showHideActionBar from their scrolling.
 */
package com.ixlelio.wsutils.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.gntutils.GNTLog;
import com.ixlelio.gntutils.GNTUIUtils;
import com.ixlelio.gntutils.location.GNTLocation;
import com.ixlelio.gntutils.permissions.GNTPermission;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.billing.IabHelper;
import com.ixlelio.wsutils.billing.IabResult;
import com.ixlelio.wsutils.billing.Inventory;
import com.ixlelio.wsutils.fragments.WSAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSChannelFragment;
import com.ixlelio.wsutils.fragments.WSPersonBioFragment;
import com.ixlelio.wsutils.fragments.WSSingleAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSSongFragment;
import com.ixlelio.wsutils.fragments.WSWriteMessageFragment;
import com.ixlelio.wsutils.helper.WSUtils;
import com.ixlelio.wsutils.objects.Content;

public abstract class WSMainActivity extends AppCompatActivity implements IabHelper.OnIabSetupFinishedListener,
		WSSongFragment.DataPassListener, WSSingleAudioPlayerFragment.DataPassListener,
		WSWriteMessageFragment.DataPassListener, WSPersonBioFragment.DataPassListener {

	/**
	 * Result codes compared against resultCode in onActivityResult and passed on as actionCode to
	 * onFragmentActionCallback.
	 */
	public final static int NOT_LOGGED_IN = 1;
	public final static int LOGGED_IN = 2;
	public final static int CLOSE_POPUP = 5;
	public final static int BACK_FROM_MODULE = 100;

	/**
	 * Set to this in onCreate and again in onActivityResult; used as the context for the
	 * no-connection dialog, location setup and animation loading.
	 */
	protected WSMainActivity mActivity;
	protected View mAppBarLayout;
	public String mAppId;
	protected Inventory mInventory;
	protected IabHelper mBillingHelper;
	protected GNTToolbar mToolbar;

	/**
	 * Running sum of scroll deltas; its negation is the app bar's translationY, so a total of 30
	 * moves the bar 30 pixels up. It resets to 0 when the bar slides back in.
	 */
	private int overallYScroll;
	/**
	 * While true, showHideActionBar ignores every call; it covers the slide-in animation plus 500
	 * ms after it ends.
	 */
	private boolean mAnimationRunning = false;

	/**
	 * Static, so every instance shares it; when true, losing window focus closes system dialogs.
	 */
	public static boolean KIOSK_MODE = false;

	private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without this extra defaults to false and shows nothing.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConnectivity) {
				WSUtils.showNoConnectionDialog(mActivity);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// setStatusBarColor exists only from Lollipop on, so older devices keep their default
		// status bar colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.Black));
		}

	}

	/**
	 * A null licence leaves mBillingHelper null and billing off; startSetup reports back to
	 * onIabSetupFinished on this activity.
	 */
	public void createInAppBilling(String licence) {
		if (licence != null) {
			mBillingHelper = new IabHelper(this, licence);
			mBillingHelper.startSetup(this);
		}
	}

	public void unbindInAppBillingService() {
		try {
			if (mBillingHelper != null) {
				mBillingHelper.dispose();
				// Nulling the helper makes the null checks in the billing callbacks skip results
				// that arrive after disposal.
				mBillingHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		try {
			if (!result.isSuccess()) {
				GNTLog.e("Problem setting up in-app billing: " + result);
			} else {
				if (mBillingHelper != null) {
					mBillingHelper.enableDebugLogging(false);
					onBillingSetupFinished(result);
					// The subclass hook runs before the inventory query starts, so mInventory may
					// still be null inside onBillingSetupFinished.
					mBillingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							// The helper may have been unbound between starting the query and this
							// callback; a late result is then dropped.
							if (mBillingHelper != null) {
								if (result.isFailure()) {
									// On failure only a toast is shown, and mInventory keeps its
									// earlier value, which is null if no query has succeeded yet.
									Toast.makeText(WSMainActivity.this, getString(R.string.inventory_error), Toast.LENGTH_SHORT).show();
								} else {
									mInventory = inv;
								}
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(mConnectionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mActivity = this;
		try {
			switch (requestCode) {
				case WSFragmentActivity.MESSAGE:
					if (resultCode == NOT_LOGGED_IN) {
						// A MESSAGE request that comes back with NOT_LOGGED_IN is forwarded to the
						// subclass as if a fragment named WSMessageFragment had reported it.
						mActivity.onFragmentActionCallback(NOT_LOGGED_IN, "WSMessageFragment", null);
					}
					break;
				default:
					break;
			}

			// Pass on the activity result to the helper for handling
			mBillingHelper.handleActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateInventory() {
		try {
			// Unlike the setup path, the inventory is stored whether or not the query failed, and
			// a call before billing is set up only prints the exception.
			mBillingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					mInventory = inv;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case GNTPermission.LOCATION_PERMISSION:
				// An empty grantResults array, as when the request is cancelled, matches neither
				// branch and leaves the stored coordinates as they were.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					GNTLocation.setupDeviceLocation(mActivity);
				} else if (grantResults.length > 0
						&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					GNTLocation.LAT = 0;
					GNTLocation.LONG = 0;
				}
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Stores the inventory first, then hands the same result and inventory to the caller's
	 * listener.
	 */
	public void updateInventory(final IabHelper.QueryInventoryFinishedListener listener) {
		try {
			mBillingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					mInventory = inv;
					listener.onQueryInventoryFinished(result, inv);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Inventory getInventory() {
		return mInventory;
	}

	public void setInventory(Inventory mInventory) {
		this.mInventory = mInventory;
	}

	public IabHelper getBillingHelper() {
		return mBillingHelper;
	}

	public void showHideActionBar(int dy, final int top_first_item) {
		try {
			if (!mAnimationRunning) {
				// Negative dy shows the bar. With the bar 56 pixels high and translationY at -40,
				// dy of -15 falls to the second branch: the total drops from 40 to 25 and the bar
				// moves to -25.
				if (dy < 0) {
					float translation = mAppBarLayout.getTranslationY();
					// The bar is fully hidden, so it slides back in with an animation instead of
					// following the scroll.
					if (-translation >= mAppBarLayout.getHeight()) {
						mAnimationRunning = true;

						Animation anim1 = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down_negative);
						anim1.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The Handler posts to the looper of the calling thread, so the
								// lock is released 500 ms after the animation ends.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										mAnimationRunning = false;
									}
								}, 500);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});

						mAppBarLayout.startAnimation(anim1);

						// The translation jumps to 0 at once; the animation only draws the slide
						// on top of it.
						mAppBarLayout.setTranslationY(0);
						overallYScroll = 0;
					} else if (overallYScroll > 0) {
						overallYScroll = overallYScroll + dy;
						mAppBarLayout.setTranslationY(-overallYScroll);
					} else {
						mAppBarLayout.setTranslationY(0);
					}

					// Applies only when the configured navigation bar opacity is exactly 0: the
					// bar takes the themed background once the first item is more than 10 pixels
					// above the top, and stays transparent otherwise.
					if (GNTDefaultSettings.getInstance().getStyle().getAppearance()
							.getNavigationbar_opacity() == 0.0f) {
						if (top_first_item < -10) {
							GNTUIUtils.setBackgroundColor(mAppBarLayout);
						} else {
							mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
						}
					}
				} else {
					// Positive dy hides the bar: from a total of 0, dy of 40 gives 40 and a
					// translationY of -40. The total is not capped at the bar's height.
					overallYScroll = overallYScroll + dy;
					if (overallYScroll > 0) {
						mAppBarLayout.setTranslationY(-overallYScroll);
					} else {
						mAppBarLayout.setTranslationY(0);
					}
				}

				// With a zero-opacity bar, a first item sitting exactly at the top always makes
				// the bar transparent, whichever way the scroll went.
				if (GNTDefaultSettings.getInstance().getStyle().getAppearance()
						.getNavigationbar_opacity() == 0.0f && top_first_item == 0) {
					mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		} catch (Exception e) {
		}
	}

	public void setAppBarTransparent() {
		mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Fragments call this from their onCreate; a hidden navigation bar only turns transparent
	 * here, and its translation is left unchanged.
	 */
	public void checkAppBarVisibility() {
		try {
			if (GNTDefaultSettings.getInstance().getStyle().getAppearance().isNavigation_bar_hidden())
				setAppBarTransparent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getAppId() {
		return mAppId;
	}

	public abstract void onFragmentActionCallback(int actionCode, String fragmentName, Object data);

	public abstract void onLocalFragmentActionCallback(int actionCode, Object fragmentData);

	public abstract void onBillingSetupFinished(IabResult result);

	@Override
	public void passData(String page_type, Content content, boolean event_triggered) {
		// Each handled case builds a new fragment instance and updates it; "wspersonbio" and
		// unmatched page types do nothing.
		switch (page_type) {
			case "wsaudioplayer":
				WSAudioPlayerFragment fragment_audioplayer = new WSAudioPlayerFragment();
				fragment_audioplayer.updateContent(content, event_triggered);
				break;
			case "wspersonbio":

				break;
			case "WSWriteMessageFragment":
				WSChannelFragment fragment_channel = new WSChannelFragment();
				fragment_channel.updateChannel(event_triggered);
				break;
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Broadcasts the close-system-dialogs intent each time focus is lost, so system dialogs
		// that open over the app are dismissed.
		if (!hasFocus && KIOSK_MODE) {
			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}
}
