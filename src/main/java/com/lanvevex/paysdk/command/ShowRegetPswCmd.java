/*
 * Opens the password-reset web page in GamiWebviewActivity and pre-fills the login name when one
 * is known. The name comes from the first entry of the normal account list, URL-encoded as UTF-8,
 * and is posted as the "ln" field. With no accounts, a null entry or an empty name, the page opens
 * with no post data.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.webviews.ReadyListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ShowRegetPswCmd extends ICommand {

	@Override
	public void invoke(InvokeParam param) {
		Context context = param.getContext();
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		List<AccountInfo> acctList = GamiAccountManager.getInstance(
				param.getContext()).getNormalAccountList();
		if (acctList != null && !acctList.isEmpty()) {
			// Only the first account is used, so the list's order decides which name is sent.
			AccountInfo info = acctList.get(0);
			if (info != null && info.getLoginName() != null
					&& info.getLoginName().length() > 0) {
				try {
					postData.add(new BasicNameValuePair("ln", URLEncoder
							.encode(info.getLoginName(), "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, the error is logged and the field is left out, so the
					// page still opens.
					LogUtil.e(e);
				}
			}
		}

		GamiWebviewActivity.startWithParams(param.getContext(),
				"https://account.usercenter.example/usercenter/resetpsw", postData,
				new ReadyListener() {
					// The ready callback is empty, so nothing happens when the page has loaded.
					@Override
					public void onReady() {
					}
				});
	}

	@Override
	public Object returnValue(String key, Object... args) {
		return null;
	}

}
