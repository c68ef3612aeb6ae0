package com.lanvevex.paysdk.interfaces;

/** The game's login answer: code 0 with game uid and session token, 1 on failure. */
public interface LoginCallbackListener {
	void onLoginCallback(int code, String gameUid, String sessionToken);
}
