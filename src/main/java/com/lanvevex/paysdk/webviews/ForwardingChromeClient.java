/*
 * A WebChromeClient that keeps the platform's default handling of progress and title events and
 * then passes each one to the ChromeEventListener given at construction, if there is one, printing
 * anything the listener throws.
 */
package com.lanvevex.paysdk.webviews;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanvevex.paysdk.webviews.listener.ChromeEventListener;

/** 转发型的ChromeClient，用于数据传递和代理. */
public class ForwardingChromeClient extends WebChromeClient {
	ChromeEventListener pageListener;

	/**
	 * 构造函数
	 * 
	 * @param chromeListener
	 *            ChromeEventListener
	 */
	public ForwardingChromeClient(ChromeEventListener chromeListener) {
		this.pageListener = chromeListener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// super runs first, so the default behaviour happens even when the listener fails.
		super.onProgressChanged(view, newProgress);
		try {
			if (this.pageListener != null) {
				this.pageListener.onProgressChanged(view, newProgress);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		try {
			if (this.pageListener != null) {
				this.pageListener.onReceivedTitle(view, title);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
