/*
 * Starts the Facebook SDK, Facebook app-event activation and AppsFlyer, but only when the debug
 * config holds all three ids. If "facebookid", "appsflyid" or "facebookpromoid" is null or empty,
 * the command logs which one and returns before any SDK is touched.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.lanvevex.tracking.FacebookTracker;
import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.AppsflyerService;
import com.lanvevex.paysdk.config.GamiConfig;

public class SpecialInitCmd extends ICommand {

	@Override
	public void invoke(InvokeParam param) {
		LogUtil.d("SpecialInitCmd.invoke 2");
		Context context = param.getContext();

		String fbid = GamiDebugConfig.getDebugConfig(context, "facebookid", null);
		String appsflyerid = GamiDebugConfig.getDebugConfig(context, "appsflyid", null);
		String fp_appid = GamiDebugConfig.getDebugConfig(context, "facebookpromoid", null);
		if (TextUtils.isEmpty(fbid)) {
			Log.e("SpecialInitCmd", "fbid==null");
			return;
		}
		if (TextUtils.isEmpty(appsflyerid)) {
			Log.e("SpecialInitCmd", "appsflyid==null");
			return;
		}

		if (TextUtils.isEmpty(fp_appid)) {
			Log.e("facebookPromoId", "facebookPromoId==null");
			return;
		}
		FacebookTracker.initFacebookSdk(context);
		try {
			// The app id here comes from GamiConfig, not from fp_appid. Any exception is swallowed
			// so that AppsFlyer still starts.
			AppEventsLogger.activateApp(context, GamiConfig.getFacebookPromoAppid(context));
		} catch (Exception e) {
		}
		initAppsFlyer(context);

	}

	/**
	 * Catches Throwable, so errors as well as exceptions from the AppsFlyer start only print a
	 * stack trace and never reach the caller.
	 */
	private void initAppsFlyer(Context context) {
		try {
			AppsflyerService.startInit(context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object returnValue(String name, Object... args) {
		return null;
	}

}
