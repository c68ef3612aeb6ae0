package com.lanvevex.paysdk.http;

/**
 * The reply of a request sent through HttpClient2: the body text, or the failure.
 */
public interface ResponseCallback {

    void onFailure(Throwable throwable);

    void onSuccess(String body);
}
