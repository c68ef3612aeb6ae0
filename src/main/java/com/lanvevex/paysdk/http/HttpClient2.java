package com.lanvevex.paysdk.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Asynchronous GET and POST; each request is kept under the Context it was sent with, so that
 * cancel(tag) stops the requests of that tag.
 */
public class HttpClient2 {

    private AsyncHttpClient client = new AsyncHttpClient();

    public void sendGet(Context tag, String url, HttpRequest params, ResponseCallback callback) {
        client.get(tag, url, params, handler(callback));
    }

    public void sendPost(Context tag, String url, HttpRequest params, ResponseCallback callback) {
        client.post(tag, url, params, handler(callback));
    }

    public void cancel(Context tag) {
        client.cancelRequests(tag, true);
    }

    private static TextHttpResponseHandler handler(final ResponseCallback callback) {
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                callback.onSuccess(body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                callback.onFailure(throwable);
            }
        };
        // The reply comes on the request's own thread: the looper of the IntentService that sends
        // it quits once onHandleIntent returns.
        handler.setUsePoolThread(true);
        return handler;
    }
}
