package com.lanvevex.paysdk.interfaces;

/** Whether the account has a Facebook account bound, or the error. */
public interface CheckFbBindInfoCallbackListener {
	void resultcallback(boolean bound);
	void errcallback(String msg);
}
