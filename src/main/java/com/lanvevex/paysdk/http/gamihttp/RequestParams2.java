/*
 * Passes request parameters to GamiHttpService without serialising them. toBundle stores a clone
 * in a static map under a new sequence string and puts only that key in the bundle, and fromBundle
 * removes and returns the stored clone.
 */
package com.lanvevex.paysdk.http.gamihttp;

import android.os.Bundle;

import com.lanvevex.paysdk.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public final class RequestParams2 implements Cloneable {

    private static Map pendingParams = new HashMap();
    private static long sequenceCounter = 0L;
    private String url;
    private int timeoutSeconds;
    private HttpRequest request;

    private ClockScheduler.Listener listener;

    public RequestParams2() {
        this.url = "";

        // -1 makes GamiHttpService use its default expiry.
        this.timeoutSeconds = -1;

    }

    public static RequestParams2 fromBundle(Bundle paramBundle) {
        String seq = paramBundle.getString("SEQ");
        // Because the entry is removed, each bundle resolves once; a second call with the same
        // bundle returns null.
        return (RequestParams2) pendingParams.remove(seq);
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        long seq = 1L + sequenceCounter;
        sequenceCounter = seq;
        String seqStr = String.valueOf(seq);

        pendingParams.put(seqStr, clone());
        bundle.putString("SEQ", seqStr);
        return bundle;

    }

    public final String getUrl() {
        return this.url;
    }

    public final HttpRequest getRequest() {
        return request;
    }

    /**
     * Copies url and timeout, and shares the same request and listener objects with the original.
     */
    @Override
    protected final Object clone() {
        RequestParams2 localRequestParams = new RequestParams2();
        localRequestParams.url = this.url;
        localRequestParams.timeoutSeconds = this.timeoutSeconds;

        localRequestParams.request = this.request;

        localRequestParams.listener = this.listener;

        return localRequestParams;
    }

    public final ClockScheduler.Listener getListener() {
        return this.listener;
    }

    public final int getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

}
