/*
 * Buoy item switched on by a config flag. A click builds a gift-center URL from the manifest's cp
 * and game ids and the host app's package name, and opens it through GamiWebviewActivity. It has
 * no badge.
 */
package com.lanvevex.paysdk.buoy.optimation.items;

import android.content.Context;
import android.view.View;

import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.buoy.optimation.BaseBuoyItem;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.config.ManifestMetaConfig;

public class ItemGiftCardCenter extends BaseBuoyItem {
	boolean canShow = false;

	public ItemGiftCardCenter(String key) {
		super(key);
	}

	@Override
	protected void afterInitView(Context context, View parentView) {

	}

	@Override
	public boolean hasRedPoint() {
		return false;
	}

	@Override
	public boolean canShow() {
		return canShow;
	}

	@Override
	public void initConfiguration(Context context) {
		canShow = GamiConfig.getBuoyGiftcardcenterEnabled(context);
	}

	@Override
	public void onItemClick(Context context) {
		BuoyViewManager.getInstance().refreshItems();
		// The values are concatenated as they are, with no URL encoding, in the order cpid,
		// gameid, pn.
		String urldst = "https://giftcenter.vendor.example/?cpid=" + ManifestMetaConfig.getInstance(context).getCpIdRaw() + "&gameid=" + ManifestMetaConfig.getInstance(context).getGameIdRaw() + "&pn=" + context.getPackageName();
		GamiWebviewActivity.start(context, urldst, 3993,true,null);
	}

	@Override
	public void setShowState(Context context,boolean isShow) {
		if(isShow)
			baseView.setVisibility(View.VISIBLE);
		else
			baseView.setVisibility(View.GONE);
	}
}
