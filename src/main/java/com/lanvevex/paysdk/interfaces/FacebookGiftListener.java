package com.lanvevex.paysdk.interfaces;

/** A Facebook gift consumed by a page. */
public interface FacebookGiftListener {
	void onGiftCallback(String receiveTime, String productId);
}
