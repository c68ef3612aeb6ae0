package com.lanvevex.paysdk.webviews;

import android.content.Context;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

/** Per API level WebView setup and the clients of ConfigurableWebView. */
public final class WebViewCompat {

	/**
	 * Settings that differ between API levels: the web database needs a path before 19, and
	 * since 21 an https page's http content is blocked unless allowed.
	 */
	public static void applySettings(Context context, WebSettings settings) {
		settings.setDatabaseEnabled(true);
		if (getSdkInt() < 19) {
			settings.setDatabasePath(context.getDir("webview", Context.MODE_PRIVATE).getPath());
		}
		if (getSdkInt() >= 21) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	/** The page events go back to the web view itself. */
	public static WebViewClient createWebViewClient(ConfigurableWebView webView) {
		return new CompatWebViewClient(webView);
	}

	public static WebChromeClient createChromeClient(ConfigurableWebView webView) {
		return new ForwardingChromeClient(webView);
	}

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}
}
