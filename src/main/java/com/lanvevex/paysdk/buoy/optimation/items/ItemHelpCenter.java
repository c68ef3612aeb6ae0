/*
 * Buoy item shown when the help-center config flag is on. A click calls refreshItems on the
 * manager and then opens CustomerServiceActivity.startWithProblem with argument 1 and empty
 * strings. It has no badge, and setShowState only toggles its own view.
 */
package com.lanvevex.paysdk.buoy.optimation.items;

import android.content.Context;
import android.view.View;

import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.buoy.optimation.BaseBuoyItem;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.GamiConfig;

public class ItemHelpCenter extends BaseBuoyItem {
	boolean canShow = false;

	public ItemHelpCenter(String key) {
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
		canShow = GamiConfig.getIsOpenHelpCenter(context);
	}

	@Override
	public void onItemClick(Context context) {
		BuoyViewManager.getInstance().refreshItems();
		CustomerServiceActivity.startWithProblem(context, 1, "", "");
	}

	@Override
	public void setShowState(Context context,boolean isShow) {
		// baseView is used without a null check, so this must only run after the view exists.
		if(isShow)
			baseView.setVisibility(View.VISIBLE);
		else
			baseView.setVisibility(View.GONE);
	}
}
