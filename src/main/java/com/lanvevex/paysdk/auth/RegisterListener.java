/*
 * Receives the outcome of the registration tasks: the saved account on success, or -3, -4 or a
 * server code with a message on failure.
 */
package com.lanvevex.paysdk.auth;

import com.lanvevex.paysdk.account.AccountInfo;

/**
 * 账户注册监听
 */
public interface RegisterListener {

	public void onRegisterSuccess(AccountInfo account);

	public void onRegisterFailed(int code, String error);

}
