/*
 * Parses a purchase JSON once into immutable fields and keeps the item type and signature it came
 * with. Only productId is required: JSON without it throws JSONException. Any other missing field
 * becomes an empty string or zero through the opt methods.
 */
package com.ixlelio.wsutils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON and the store's signature of that JSON.
 */
public class Purchase {

    private final String mItemType;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mItemType = itemType;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        // getString is used here, so a purchase without a product id fails construction; Inventory
        // keys purchases by this value.
        mSku = o.getString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        // A missing state reads as 0.
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }
}
