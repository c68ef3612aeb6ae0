package com.lanvevex.paysdk.interfaces;

/** The login answer of the login Activity, shaped like LoginCallbackListener. */
public interface LoginWithActivityCallbackListener {
	void onLoginCallback(int code, String gameUid, String sessionToken);
}
