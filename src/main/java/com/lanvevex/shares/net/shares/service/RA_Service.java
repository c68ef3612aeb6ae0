package com.lanvevex.shares.net.shares.service;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;

/**
 * Launch report of the share side. Its server is not part of this project, so it is only logged.
 */
public final class RA_Service {

	public static void onLaunch(Context context, String packageName) {
		LogUtil.d("RA_Service.onLaunch " + packageName);
	}
}
