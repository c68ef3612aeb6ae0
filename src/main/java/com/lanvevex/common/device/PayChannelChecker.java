/*
 * Treats a channel as valid only if it is non-empty and a CareListDao, created anew on each call,
 * reports it as cared for.
 */
package com.lanvevex.common.device;

import android.content.Context;
import android.text.TextUtils;

import com.lanvevex.paysdk.dao.CareListDao;

public final class PayChannelChecker {
	
	/**
	 * 是否是合法的渠道号
	 */
	public static boolean isPayChannelValid(String channel, Context ctx){
		return TextUtils.isEmpty(channel) ? false : new CareListDao(ctx).isCared(channel);
	}
}
