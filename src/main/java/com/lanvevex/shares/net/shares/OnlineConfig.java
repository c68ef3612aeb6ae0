package com.lanvevex.shares.net.shares;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;

/**
 * The share side's online configuration. No address of it and no reader of it is part of this
 * project, so an update has nothing to fetch.
 */
public final class OnlineConfig {

	public static void updateOnlineConfig(Context context) {
		LogUtil.d("OnlineConfig.updateOnlineConfig " + context.getPackageName());
	}
}
