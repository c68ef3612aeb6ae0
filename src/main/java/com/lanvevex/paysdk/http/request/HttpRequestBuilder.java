package com.lanvevex.paysdk.http.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.common.util.LogUtil;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * One blocking HTTP request, run on the caller's thread: the form parameters and the SDK headers
 * (RequestHeaders) are sent by GET or POST and the response body is returned, or null when the
 * network fails. Several callers name the same option differently; those names are aliases.
 */
public final class HttpRequestBuilder {

    /** Replies of requests made with the cache on, by method, URL and parameters. */
    private static final Map<String, String> cacheMap = new HashMap<String, String>();

    private static final int TIMEOUT = 20000;

    private Context context;
    private String url;
    private List<? extends NameValuePair> params;
    private List<?> headers;

    private boolean cache = false;
    /** One more attempt when the first one fails on the network. */
    private boolean retry = true;
    /** No key or cipher for the body is named anywhere, so encryption is the transport's: https. */
    private boolean encrypt = false;
    /** The POST body is gzipped and sent with "Content-Encoding: gzip". */
    private boolean compressed = false;
    private boolean showLoading = false;
    private boolean showError = false;
    private boolean cancelable = true;
    private boolean log = true;

    private ProgressDialog progress;

    private HttpRequestBuilder() {
    }

    /**
     * params may be null; headers are the Header list of RequestHeaders (null before it is built),
     * copied, since log-in edits that list while requests run on other threads.
     */
    public static HttpRequestBuilder create(Context context, String url,
            List<? extends NameValuePair> params, List<?> headers) {
        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.context = context;
        builder.url = url;
        builder.params = params;
        builder.headers = headers == null ? null : new ArrayList<Object>(headers);
        return builder;
    }

    public HttpRequestBuilder setCache(boolean cache) {
        this.cache = cache;
        return this;
    }

    public HttpRequestBuilder setCacheEnabled(boolean cache) { return setCache(cache); }

    public HttpRequestBuilder withCache(boolean cache) { return setCache(cache); }

    public HttpRequestBuilder setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }

    public HttpRequestBuilder setRetryEnabled(boolean retry) { return setRetry(retry); }

    public HttpRequestBuilder withRetry(boolean retry) { return setRetry(retry); }

    public HttpRequestBuilder setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    public HttpRequestBuilder setEncrypted(boolean encrypt) { return setEncrypt(encrypt); }

    public HttpRequestBuilder setSigned(boolean encrypt) { return setEncrypt(encrypt); }

    public HttpRequestBuilder setSecure(boolean encrypt) { return setEncrypt(encrypt); }

    public HttpRequestBuilder setCompressed(boolean compressed) {
        this.compressed = compressed;
        return this;
    }

    /** Progress dialog while the request runs; only with an Activity context. */
    public HttpRequestBuilder setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public HttpRequestBuilder setShowProgress(boolean showLoading) { return setShowLoading(showLoading); }

    /** Toast when the request fails; only with an Activity context. */
    public HttpRequestBuilder setShowError(boolean showError) {
        this.showError = showError;
        return this;
    }

    public HttpRequestBuilder setShowToast(boolean showError) { return setShowError(showError); }

    public HttpRequestBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public HttpRequestBuilder setLogEnabled(boolean log) {
        this.log = log;
        return this;
    }

    public String execute() {
        return call("POST");
    }

    public String send() { return execute(); }

    public String post() { return execute(); }

    public String request() { return execute(); }

    public String requestText() { return execute(); }

    public String get() {
        return call("GET");
    }

    private String call(String method) {
        String query = params == null ? "" : URLEncodedUtils.format(params, "UTF-8");
        String key = method + " " + url + "?" + query;
        if (cache) {
            synchronized (cacheMap) {
                if (cacheMap.containsKey(key)) {
                    return cacheMap.get(key);
                }
            }
        }
        boolean ui = context instanceof Activity;
        if (showLoading && ui) {
            showProgress();
        }
        String body = open(method, query);
        if (body == null && retry) {
            body = open(method, query);
        }
        if (showLoading && ui) {
            ThreadUtil.runOnMainThread(new Runnable() {
                public void run() {
                    progress.dismiss();
                }
            });
        }
        if (body == null && showError && ui) {
            ToastUtil.showBottomToastOnMain(ResourceUtil.getString2(context,
                    "gamiplay_check_resource_no_network", ""), context);
        }
        if (body != null && cache) {
            synchronized (cacheMap) {
                cacheMap.put(key, body);
            }
        }
        return body;
    }

    private void showProgress() {
        ThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                progress = new ProgressDialog(context);
                progress.setMessage(ResourceUtil.getString2(context, "gamiplay_network_communicating", ""));
                progress.setCancelable(cancelable);
                progress.show();
            }
        });
    }

    private String open(String method, String query) {
        String target = url.indexOf("://") == -1 ? "http://" + url : url;
        if (encrypt && target.startsWith("http://")) {
            target = "https://" + target.substring("http://".length());
        }
        if ("GET".equals(method) && query.length() > 0) {
            target += (target.indexOf('?') == -1 ? "?" : "&") + query;
        }
        if (log) {
            LogUtil.d("http " + method + " " + target + " " + query);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Object item : headers) {
                    Header header = (Header) item;
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
            if ("POST".equals(method)) {
                byte[] data = query.getBytes("UTF-8");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                if (compressed) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                    gzip.write(data);
                    gzip.close();
                    data = zipped.toByteArray();
                    conn.setRequestProperty("Content-Encoding", "gzip");
                }
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            String body = buffer.toString("UTF-8");
            if (log) {
                LogUtil.d("http reply " + body);
            }
            return body;
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
