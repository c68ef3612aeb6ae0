package com.lanvevex.paysdk.interfaces;

/** The game's role report answer: 0 when reported, 12 with the error message when the report failed. */
public interface RoleLoadedCallbackListener {
	void onRoleLoadedFinished(int code, String roleInfo);
}
