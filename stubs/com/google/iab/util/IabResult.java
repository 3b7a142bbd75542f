package com.google.iab.util;

/**
 * Stand-in for Google Play billing's IabResult: a response code; 0 is success.
 */
public class IabResult {

    private final int response;

    /**
     * Takes only a code, where the billing helper's IabResult also takes a message.
     */
    public IabResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
