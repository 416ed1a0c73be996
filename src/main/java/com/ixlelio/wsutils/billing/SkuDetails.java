/*
 * Parses one product's JSON. productId is required and throws JSONException when absent; price
 * falls back to an empty string.
 */
package com.ixlelio.wsutils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details (JSON) as the billing service reports them.
 */
public class SkuDetails {

    private final String mSku;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // Inventory keys the details by this id.
        mSku = o.getString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
