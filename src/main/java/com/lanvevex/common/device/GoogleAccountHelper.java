package com.lanvevex.common.device;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.lanvevex.common.util.LogUtil;

/**
 * Looks for a Google account on the device and reports to the handler: what 1 when there is one,
 * what 2 when there is none. With prompt set and no account, the system screen to add a Google
 * account is opened.
 */
public final class GoogleAccountHelper {

	public static void fetchAccount(Context context, Handler handler, boolean prompt) {
		int what = 2;
		try {
			if (AccountManager.get(context).getAccountsByType("com.google").length > 0) {
				what = 1;
			} else if (prompt) {
				Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
				intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" });
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
