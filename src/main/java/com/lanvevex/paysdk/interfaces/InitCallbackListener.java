package com.lanvevex.paysdk.interfaces;

/** The game's answer to SDK init: code 0 when init finished. */
public interface InitCallbackListener {
	void onSdkInitFinished(int code, String msg);
}
