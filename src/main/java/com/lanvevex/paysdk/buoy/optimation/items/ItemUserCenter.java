/*
 * Buoy item that is always shown and has no configuration or badge, and its setShowState does
 * nothing. A click calls refreshItems. It then opens the user-center page in GamiWebviewActivity
 * when SdkCallbackManager reports a login; otherwise it shows a centred long toast with a
 * localised login prompt.
 */
package com.lanvevex.paysdk.buoy.optimation.items;

import android.content.Context;
import android.view.View;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.buoy.optimation.BaseBuoyItem;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.support.SdkCallbackManager;

public class ItemUserCenter extends BaseBuoyItem {

	public ItemUserCenter(String key) {
		super(key);
	}

	@Override
	protected void initConfiguration(Context context) {

	}

	@Override
	protected void onItemClick(Context context) {
		BuoyViewManager.getInstance().refreshItems();
		if (SdkCallbackManager.isLoggedIn()) {
			GamiWebviewActivity.start(context,"https://account.vendor.example/usercenter/mainpage",3993,true,null);
		} else {
			ToastUtil.showCenterLongToast(ResourceUtil.getString2(context, "gamiplay_buoy_should_login_first",""), context);
		}
	}

	@Override
	public void setShowState(Context context,boolean isShow) {
	}

	@Override
	protected void afterInitView(Context context, View parentView) {

	}

	@Override
	public boolean hasRedPoint() {return false; }

	@Override
	public boolean canShow() {
		// Returning true without any check keeps the item in the menu whatever the config says.
		return true;
	}
}
