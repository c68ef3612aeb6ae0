package com.lanvevex.paysdk.interfaces;

/** Whether a confirmation is required for the account list. */
public interface CMCallbackListener {
	void CMCallback(boolean confirmRequired);
}
