package com.ixlelio.wsutils.billing;

import com.android.vending.billing.BillingService;

/**
 * The outcome of a billing operation: a response code of the billing service and a message.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == BillingService.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return mMessage + " (response " + mResponse + ")";
    }
}
