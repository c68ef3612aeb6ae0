/*
 * Receives the outcome of the login tasks, from HttpTask's post-execute step or directly when an
 * OAuth login has already expired.
 */
package com.lanvevex.paysdk.auth;

import com.lanvevex.paysdk.account.AccountInfo;

/**
 * 账户登录监听
 */
public interface LoginListener {

	public void onLoginSuccess(AccountInfo account);

	public void onLoginFailed(int code, String error);
	/**
	 * Called only from the OAuth login path, with a second server-supplied code.
	 */
	public void onLoginFailed(int code, int sesionCode, String error);
	/**
	 * 禁止登陆
	 */
	public void onLoginForbidden(String url);

}
