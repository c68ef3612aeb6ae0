/*
 * Buoy item shown only when a paypoint value is configured. On click, that value is used as a
 * package name. If no such package is installed, the market is opened for it on the main thread;
 * otherwise its launch intent is started from the application context.
 */
package com.lanvevex.paysdk.buoy.optimation.items;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.lanvevex.common.device.IntentUtil;
import com.lanvevex.common.device.MarketUtil;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.buoy.optimation.BaseBuoyItem;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.GamiConfig;

public class ItemJPoint extends BaseBuoyItem {
	boolean canShow = false;

	public ItemJPoint(String key) {
		super(key);
	}

	@Override
	protected void afterInitView(Context context, View parentView) {

	}

	@Override
	public boolean hasRedPoint() {return false; }

	@Override
	public boolean canShow() {
		return canShow;
	}

	@Override
	public void initConfiguration(Context context) {
		canShow = !StringUtil.isBlank(GamiConfig.getBuoyPaypointUrl(context));
	}

	@Override
	public void onItemClick(final Context context) {
		BuoyViewManager.getInstance().refreshItems();
		final String url = GamiConfig.getBuoyPaypointUrl(context);
		// The configured string is passed as the package name, so it must hold one for the
		// installed check to succeed.
		PackageInfo info = PackageUtil.getInstalledPackageInfo(context, url);
		if (info == null) {
			LogUtil.d("BuoyView.573");
			ThreadUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					MarketUtil.openMarket(context, url, "com.android.vending", false);
				}
			});
			LogUtil.d("BuoyView.583");
		} else {
			Intent in = IntentUtil.getLaunchIntent(context, url);
			// A package with no launch intent is ignored and the click does nothing further.
			if (in != null) {
				// NEW_TASK is needed because the activity is started from the application context
				// rather than an Activity.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(in);
			}
		}
	}

	@Override
	public void setShowState(Context context,boolean isShow) {
		if(isShow)
			baseView.setVisibility(View.VISIBLE);
		else
			baseView.setVisibility(View.GONE);
	}
}
