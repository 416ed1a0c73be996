package com.ixlelio.wsutils.billing;

import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;

/**
 * The purchase checks that the content rows and players run before opening an item.
 */
public class WSBillingHelper {

    /**
     * True when the purchase carries the developer payload its purchase flow was started with.
     */
    public static boolean verifyIabPayload(Purchase info, String expectedPayload) {
        return info.getDeveloperPayload() != null && info.getDeveloperPayload().equals(expectedPayload);
    }

    /**
     * Content without a product id is free (onNotPurchaseAble); otherwise the inventory decides.
     */
    public static void checkIfPurchased(WSMainActivity activity, Content content, boolean forceRefresh,
                                        final PurchaseCallback callback) {
        String sku = content.getGoogle_product_id();
        if (sku == null || sku.isEmpty()) {
            callback.onNotPurchaseAble();
            return;
        }
        content.checkIfItemIsPurchased(activity, forceRefresh, new Content.PurchaseCallback() {
            @Override
            public void isPurchased(boolean purchased) {
                if (purchased) {
                    callback.onPurchased();
                } else {
                    callback.onNotPurchased();
                }
            }
        });
    }

    public interface PurchaseCallback {
        void onPurchased();

        void onNotPurchased();

        void onNotPurchaseAble();
    }
}
