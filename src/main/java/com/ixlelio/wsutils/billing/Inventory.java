package com.ixlelio.wsutils.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The verified purchases and the product details of one inventory query, both keyed by product id.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    /**
     * Latest product first: WSContentListFragment matches the entries against its product ids
     * from the last id back.
     */
    public Map<String, SkuDetails> getSkuMap() {
        List<String> skus = new ArrayList<>(mSkuMap.keySet());
        Collections.reverse(skus);
        Map<String, SkuDetails> map = new LinkedHashMap<>();
        for (String sku : skus) {
            map.put(sku, mSkuMap.get(sku));
        }
        return map;
    }

    @Override
    public String toString() {
        return "Inventory purchases=" + mPurchaseMap.keySet() + " products=" + mSkuMap.keySet();
    }
}
