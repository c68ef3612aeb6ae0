package com.lanvevex.paysdk.webviews;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.webviews.listener.PageEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Forwarding WebViewClient: hands page events to its PageEventListener and supplies the SDK
 * request headers for page URLs.
 */
public class CompatWebViewClient extends WebViewClient {
	PageEventListener pageListener;

	public CompatWebViewClient(PageEventListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		try {
			if (this.pageListener != null) {
				this.pageListener.onPageStarted(view, url, favicon);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		try {
			if (this.pageListener != null) {
				this.pageListener.onPageFinished(view, url);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		try {
			if (this.pageListener != null) {
				this.pageListener.onReceivedError(view, errorCode, description,
						failingUrl);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The SDK request headers (RequestHeaders) sent with a page URL; empty until they are built
	 * at SDK init.
	 */
	public Map<String, String> headersFor(String url) {
		Map<String, String> headers = new HashMap<String, String>();
		List list = RequestHeaders.INSTANCE.getHeaders();
		if (list != null) {
			for (Header header : (List<Header>) list) {
				headers.put(header.getName(), header.getValue());
			}
		}
		return headers;
	}
}
