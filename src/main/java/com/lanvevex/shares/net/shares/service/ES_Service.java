package com.lanvevex.shares.net.shares.service;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.shares.net.shares.models.ShareItem;

/**
 * Event statistics of share items (GLActionActivity sends types 8 and 9). Their server is not part
 * of this project, so events are only logged.
 */
public final class ES_Service {

	public static void reportEvent(Context context, ShareItem item, int eventType) {
		LogUtil.d("ES_Service.reportEvent " + item.getId() + " " + eventType);
	}
}
