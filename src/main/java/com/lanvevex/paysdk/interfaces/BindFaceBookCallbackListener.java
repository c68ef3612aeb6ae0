package com.lanvevex.paysdk.interfaces;

/** The Facebook bind answer: success, failure (999 network, 998 Facebook token or info) or cancel. */
public interface BindFaceBookCallbackListener {
	void bindSuccess();
	void bindFail(int code, String msg);
	void bindCancel();
}
