/*
 * Wraps a bound BillingService. startSetup binds it; after that, inventory queries and purchase
 * flows may run. Calling either before setup or after dispose throws IllegalStateException from
 * checkSetup. An inventory query runs on a new thread, checks each owned purchase of both item
 * types against the licence key, and posts the outcome through mHandler. A purchase flow stores
 * its request code, item type and listener; handleActivityResult later matches the result against
 * them, so only one flow is tracked at a time.
 */
package com.ixlelio.wsutils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingService;
import com.ixlelio.gntutils.GNTLog;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Talks to the store's billing service for this app. Every purchase the service reports must be
 * signed with the app's licence key (the base64 RSA public key); unsigned or wrongly signed
 * purchases are dropped. Listeners are called on the main thread.
 */
public class IabHelper {

    /**
     * These item type strings are passed to the service for queries and purchases; in-app items
     * are always queried before subscriptions.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private final Context mContext;
    private final String mPublicKey;
    /**
     * The handler is bound to the main looper at construction, so worker threads can post listener
     * calls through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BillingService mService;
    private boolean mDebugLog;
    /**
     * Together with the two fields below, this is the state of the single pending flow. A new
     * launch overwrites it, so a result from an earlier flow no longer matches.
     */
    private int mPurchaseRequestCode;
    private String mPurchaseItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper does not hold on to an activity.
        mContext = ctx.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The bind happens here, synchronously. The listener is still posted, so it runs after
        // startSetup returns, never inside it.
        mService = BillingService.bind(mContext);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BillingService.RESULT_OK, "Billing set up"));
            }
        });
    }

    public void dispose() {
        // After this, checkSetup throws for any new query or flow, and a late purchase result
        // returns false because no listener is left. A query already running keeps its own service
        // reference and still reports.
        mService = null;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /**
     * Reads the owned purchases and, when querySkuDetails is set, the details of moreSkus, off
     * the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // checkSetup runs on the caller's thread, so a missing setup throws to the caller instead
        // of reaching the listener.
        final BillingService service = checkSetup();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BillingService.RESULT_OK, "Inventory loaded");
                Inventory inventory = new Inventory();
                try {
                    for (String type : new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
                        for (String[] owned : service.getPurchases(type)) {
                            // owned[0] is the purchase JSON and owned[1] its signature; Purchase
                            // takes the same pair.
                            if (verifyPurchase(owned[0], owned[1])) {
                                inventory.addPurchase(new Purchase(type, owned[0], owned[1]));
                            } else {
                                // A purchase that fails the check is logged and left out, and the
                                // query still reports success.
                                GNTLog.e("Purchase signature verification failed: " + owned[0]);
                            }
                        }
                        // The same moreSkus list is asked for under both item types.
                        if (querySkuDetails && moreSkus != null) {
                            for (String details : service.getSkuDetails(type, moreSkus)) {
                                inventory.addSkuDetails(new SkuDetails(details));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // One unreadable purchase or detail entry drops the whole inventory: the
                    // listener gets an error result and a null inventory.
                    result = new IabResult(BillingService.RESULT_ERROR, "Unreadable inventory: " + e);
                    inventory = null;
                }
                log("Inventory query: " + result);
                // These are copied into final locals because the posted Runnable can only capture
                // effectively final variables.
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchFlow(sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchFlow(sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    private void launchFlow(String sku, String itemType, int requestCode,
                            OnIabPurchaseFinishedListener listener, String extraData) {
        BillingService service = checkSetup();
        // The flow state is stored before service.purchase, so a result delivered during that call
        // already finds it.
        mPurchaseRequestCode = requestCode;
        mPurchaseItemType = itemType;
        mPurchaseListener = listener;
        service.purchase(sku, itemType, extraData, requestCode, new BillingService.ResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Ends the running purchase flow when the result belongs to it; returns whether it did.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for another request code, or when no flow is pending, so the caller can
        // pass the result on elsewhere.
        if (requestCode != mPurchaseRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The listener is cleared before it is called, so a second result with the same code is
        // ignored and each flow finishes once.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // A missing intent counts as an error response.
        int response = data == null ? BillingService.RESULT_ERROR
                : data.getIntExtra(BillingService.EXTRA_RESPONSE_CODE, BillingService.RESULT_ERROR);
        if (resultCode != Activity.RESULT_OK || response != BillingService.RESULT_OK) {
            log("Purchase not completed, response " + response);
            // If the activity was cancelled but the response says OK, the user-cancelled code is
            // reported; any other failing response code is passed through unchanged.
            listener.onIabPurchaseFinished(new IabResult(response == BillingService.RESULT_OK
                    ? BillingService.RESULT_USER_CANCELED : response, "Purchase not completed"), null);
            return true;
        }
        // Verification uses the JSON string exactly as received, because the signature covers
        // those bytes.
        String json = data.getStringExtra(BillingService.EXTRA_PURCHASE_DATA);
        String signature = data.getStringExtra(BillingService.EXTRA_SIGNATURE);
        if (!verifyPurchase(json, signature)) {
            listener.onIabPurchaseFinished(new IabResult(BillingService.RESULT_ERROR,
                    "Purchase signature verification failed"), null);
            return true;
        }
        try {
            // The item type comes from the state stored at launch.
            listener.onIabPurchaseFinished(new IabResult(BillingService.RESULT_OK, "Purchase successful"),
                    new Purchase(mPurchaseItemType, json, signature));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(BillingService.RESULT_ERROR,
                    "Unreadable purchase: " + e), null);
        }
        return true;
    }

    /**
     * True only when the signature is the SHA1withRSA signature of the data under the licence
     * key. A missing or malformed key, data or signature fails.
     */
    private boolean verifyPurchase(String data, String signature) {
        try {
            // The key is decoded on every call. A bad key makes every verification return false
            // instead of throwing.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The UTF-8 bytes of the JSON string are what the signature is checked against.
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private BillingService checkSetup() {
        if (mService == null) {
            // This is thrown before startSetup and after dispose.
            throw new IllegalStateException("Billing is not set up");
        }
        return mService;
    }

    private void log(String message) {
        // Debug logging is off until enableDebugLogging(true) is called.
        if (mDebugLog) {
            GNTLog.d(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
