/*
 * Events ChatWebView reports to its owner: a page load starting, a load finishing with its URL,
 * and requests from the page to close the chat.
 */
package com.lanvevex.webbridge;

public interface WebPageCallback {

	void onPageStarted();

	void onPageFinished(String result);

	void onExit();
}
