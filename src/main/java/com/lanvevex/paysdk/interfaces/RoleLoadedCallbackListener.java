package com.lanvevex.paysdk.interfaces;

/** The game's role report answer: 12 when reported, 0 on failure. */
public interface RoleLoadedCallbackListener {
	void onRoleLoadedFinished(int code, String roleInfo);
}
