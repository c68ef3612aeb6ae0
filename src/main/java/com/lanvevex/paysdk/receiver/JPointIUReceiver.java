/*
 * Turns package install and removal broadcasts into status reports. The package name comes from
 * the intent data and is checked with PayChannelChecker. Only packages that pass are queued on
 * JPointSM_Service, with type 2 for an install and 3 for a removal.
 */
package com.lanvevex.paysdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvevex.common.device.PayChannelChecker;
import com.lanvevex.paysdk.service.JPointSM_Service;

/**
 * 接收该设备已经安装或已经被卸载的渠道。
 */
public class JPointIUReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equalsIgnoreCase("android.intent.action.PACKAGE_ADDED")) {
			// The data URI has the form package:name, so its scheme-specific part is the bare
			// package name, for example com.example.app.
			String packageName = intent.getData().getSchemeSpecificPart();
			System.out.println(packageName);
			if (!PayChannelChecker.isPayChannelValid(packageName, context)) {
				return;
			}
			JPointSM_Service.enqueueTask(context, packageName, 2);
		}
		if (action.equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")) {
			String packageName = intent.getData().getSchemeSpecificPart();
			System.out.println(packageName);
			if (!PayChannelChecker.isPayChannelValid(packageName, context)) {
				return;
			}
			JPointSM_Service.enqueueTask(context, packageName, 3);
		}
	}
}
