package com.lanvevex.paysdk.interfaces;

/** The game's order answer (status 5: not logged in). */
public interface OrderCallbackListener {
	void onOrderCallback(String cpOrderId, int status, String message);
}
