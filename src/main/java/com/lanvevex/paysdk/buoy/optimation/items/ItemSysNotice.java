/*
 * Buoy item shown when the announcement-page config flag is on. A click calls refreshItems and
 * then opens GamiSysNoticeActivity. It has no badge.
 */
package com.lanvevex.paysdk.buoy.optimation.items;

import android.content.Context;
import android.view.View;

import com.lanvevex.paysdk.GamiSysNoticeActivity;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.buoy.optimation.BaseBuoyItem;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.GamiConfig;

public class ItemSysNotice extends BaseBuoyItem {
	boolean canShow = false;

	public ItemSysNotice(String key) {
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
		canShow = GamiConfig.getEnableannouncepage(context);
	}

	@Override
	public void onItemClick(Context context) {
		BuoyViewManager.getInstance().refreshItems();
		// The notice opens on PayFlow.currentActivity, not the passed context, so that static
		// field must hold the activity to show it on.
		GamiSysNoticeActivity.show(PayFlow.currentActivity);
	}

	@Override
	public void setShowState(Context context,boolean isShow) {
		if(isShow)
			baseView.setVisibility(View.VISIBLE);
		else
			baseView.setVisibility(View.GONE);
	}
}
