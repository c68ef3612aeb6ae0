// Stand-in (not the real code) for com.android.vending.billing.IabResult of Google's in-app billing
// helper sample (version 3): the outcome of a stand-in IabHelper call; response 0 is success.
package com.android.vending.billing;

public class IabResult {

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
