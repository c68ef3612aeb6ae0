/*
 * Buoy item shown only when a fans-page URL is configured. A click first reads a debug setting; if
 * it is set, the customer-service problem screen opens instead. Otherwise the configured URL opens
 * in the SDK web view when a given app package is missing, or in that app through a VIEW intent
 * when it is installed.
 */
package com.lanvevex.paysdk.buoy.optimation.items;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.buoy.optimation.BaseBuoyItem;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.GamiConfig;

public class ItemFbFans extends BaseBuoyItem {
	boolean canShow = false;
	public ItemFbFans(String key) {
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
		// A URL that StringUtil.isBlank rejects keeps the item hidden.
		canShow = !StringUtil.isBlank(GamiConfig.getBuoyFacebookFansUrl(context));
	}

	@Override
	public void onItemClick(Context context) {
		BuoyViewManager.getInstance().refreshItems();
		// Any non-empty debug value diverts the click; null and empty both fall through to the
		// normal path.
		String injectfblikeobj = GamiDebugConfig.getDebugConfig(context, "injectfblikeobj", null);
		if (!TextUtils.isEmpty(injectfblikeobj)) {
			//问题提交界面
			CustomerServiceActivity.startWithProblem(context, 3, "", "");
		} else {
			PackageInfo fbPkgInfo = PackageUtil.getInstalledPackageInfo(context, "com.facebook.katana");
			String likeUrl = GamiConfig.getBuoyFacebookFansUrl(context);
			// No package info means the app is absent, so the URL goes to the SDK web view.
			if (fbPkgInfo == null) {
				//使用webview打开
				GamiWebviewActivity.start(context, likeUrl,3993,true,null);
			} else {
				Intent inte = new Intent("android.intent.action.VIEW", Uri.parse("fb://facewebmodal/f?href=" + likeUrl));
				// NEW_TASK lets startActivity work even when the context is not an Activity.
				inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(inte);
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
