package com.lanvevex.paysdk.http;

import com.loopj.android.http.RequestParams;

/**
 * The parameters of one request sent through HttpClient2.
 */
public class HttpRequest extends RequestParams {
}
