/*
 * Keeps messages verbatim, unlike Google's sample IabResult, which appends each response's
 * description.
 */
package com.evdador.utils.billing;

/**
 * Stand-in for the in-app billing helper's IabResult (Google Play's in-app billing): a response
 * code, 0 meaning success as in Google Play's billing codes, and a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
