/*
 * Runs one account HTTP request as an AsyncTask. doInBackground calls request up to retryCount
 * times, stopping at the first SUCCESS. onPostExecute then hands the code and body to the Callback
 * on the main thread. The body is kept in the result field, which is written only when a request
 * returns content.
 */
package com.lanvevex.paysdk.auth;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;
import com.lanvevex.paysdk.support.RequestHeaders;

import java.util.List;

/**
 * 账户相关Http请求
 */
public final class HttpTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Callers compare these codes with equals; a Callback receives them unboxed to int.
     */
    public static final Integer SUCCESS = 0;

    public static final Integer NETWORK_ERROR = -1;

    public static final Integer UNKNOWN_ERROR = -99;

    /**
     * Carries the response body from the background request to onPostExecute, and stays null
     * unless some attempt returns content.
     */
    private String result = null;

    private Context context;

    private String url;

    /**
     * Always false from this constructor, so requests go out as POST.
     */
    private boolean useGet;

    private List params;

    private Callback callback;

    /**
     * 网络请求重试次数
     */
    private int retryCount;

    public HttpTask(Context context, String url, List params, Callback callback) {
        this.context = context;
        this.url = url;
        this.useGet = false;
        this.params = params;
        this.callback = callback;
        // Allows one attempt in total; at this value the loop in doInBackground makes no retry.
        this.retryCount = 1;
    }

    /**
     * Returns SUCCESS when content arrives, NETWORK_ERROR when the builder returns null, and
     * UNKNOWN_ERROR when it throws.
     */
    private Integer request() {
        Integer result = SUCCESS;
        try {
            List headers = RequestHeaders.INSTANCE.getHeaders();
            String content = null;
            if (useGet) {
                // Caching and logging are turned off for these requests.
                content = HttpRequestBuilder.create(context, url, params, headers).setCacheEnabled(false)
                        .setLogEnabled(false).get();
            } else {
                content = HttpRequestBuilder.create(context, url, params, headers).setCacheEnabled(false)
                        .setLogEnabled(false).post();
            }
            if (content == null) {
                result = NETWORK_ERROR;
            } else {
                this.result = content;
            }
        } catch (Exception e) {
            LogUtil.e(e);
            result = UNKNOWN_ERROR;
        }
        return result;
    }

    @Override
    protected final Integer doInBackground(Void... params) {
        Integer result = null;
        // With retryCount 3, attempts returning -1, -1 and 0 end the loop on the third try with 0;
        // three failures return the last failure's code.
        for (int i = 0; i < this.retryCount; i++) {
            result = this.request();
            if (result.equals(SUCCESS)) {
                break;
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Integer result) {
        // With a null callback the outcome is dropped.
        if (callback != null) {
            callback.onResult(result, this.result);
        }
    }

    public interface Callback {

        public void onResult(int code, String content);

    }

}
