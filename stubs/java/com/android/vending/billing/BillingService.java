// Stand-in for the store's in-app billing service (com.android.vending.billing), which a phone provides and
// this host lacks.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers unpaid: the account owns no purchases, no product details are known, and every
 * purchase flow ends cancelled by the user. Nothing here can buy anything; only test code may put
 * an owned purchase into sOwned.
 */
public class BillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ERROR = 6;
    public static final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String EXTRA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final BillingService sService = new BillingService();

    /**
     * Owned purchases as {item type, purchase JSON, signature}.
     */
    static final List<String[]> sOwned = new ArrayList<>();

    public static BillingService bind(Context context) {
        return sService;
    }

    /**
     * The purchases of the given item type, each as {purchase JSON, signature}.
     */
    public List<String[]> getPurchases(String itemType) {
        List<String[]> purchases = new ArrayList<>();
        synchronized (sOwned) {
            for (String[] owned : sOwned) {
                if (owned[0].equals(itemType)) {
                    purchases.add(new String[]{owned[1], owned[2]});
                }
            }
        }
        return purchases;
    }

    /**
     * The product details (JSON) of the given products that the store knows: none here.
     */
    public List<String> getSkuDetails(String itemType, List<String> skus) {
        return Collections.emptyList();
    }

    /**
     * Runs the store's purchase screen; its result comes back as an activity result would. Here
     * the user always cancels.
     */
    public void purchase(String sku, String itemType, String developerPayload, final int requestCode,
                         final ResultListener listener) {
        final Intent data = new Intent().putExtra(EXTRA_RESPONSE_CODE, RESULT_USER_CANCELED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, data);
            }
        });
    }

    public interface ResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
