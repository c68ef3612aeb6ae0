/*
 * Holds SDK settings read from the app's manifest meta-data in a singleton that is filled lazily.
 * getInstance fills it on first use under a lock on INSTANCE, init reloads it every time, and
 * refreshChannelId re-reads only the channel. A channel id stored in the "GamiplayDebugConfig"
 * preferences overrides the manifest value each time. A missing cp id, game id or channel makes
 * loading throw. The static helpers read single keys without touching the singleton.
 */
package com.lanvevex.paysdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.util.LogUtil;

/**
 * 配置常量 (AndroidMainfest)
 */

public final class ManifestMetaConfig {

	private static final ManifestMetaConfig INSTANCE = new ManifestMetaConfig();

	/**
	 * Set only at the end of a successful load, so a failed load leaves it false and the next
	 * getInstance tries again.
	 */
	private static boolean initialized = false;

	private static String PREFS_NAME = "GamiplayDebugConfig";

	private Boolean testMode = false;

	private String cpId;

	private String gameId;

	private String channelId;

	private Boolean exNet;

	private String pkgName;

	private Object lineChannelId;
	private Object lineAuthScheme;

	/**
	 * A null context is accepted only after loading; before that it throws. The inner check under
	 * the lock stops two threads from both loading.
	 */
	public static ManifestMetaConfig getInstance(Context context) {
		if (initialized) {
			return INSTANCE;
		}
		synchronized (INSTANCE) {
			if (!initialized) {
				if (context == null) {
					throw new RuntimeException("has not init AndroidManifestConstants");
				}
				INSTANCE.initConstants(context);
			}
		}
		return INSTANCE;
	}

	private ManifestMetaConfig() {
	}

	private static String getSharedPref(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String value = preferences.getString(key, null);
		return value;

	}

	/**
	 * Returns "unintegate" when the key is missing or empty, or when the lookup fails, for example
	 * when the manifest has no meta-data.
	 */
	public static String getResourceState(Context context) {
		String resstate = null;
		try {
			ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			String usepre = appi.metaData.getString("GAMI_PAYSDK_RES_STATE");
			if (TextUtils.isEmpty(usepre)) {
				resstate = "unintegate";
			}else{
				resstate = usepre;
			}
		} catch (Exception e) {
			LogUtil.e("AndroidMainfest-ResourceState=null:" + e.toString());
			resstate = "unintegate";
		}
		return resstate;
	}

	/**
	 * Returns true when the key is present with any value, even false; it returns false when the
	 * key is absent or the lookup fails.
	 */
	public static boolean isUsePreAccount(Context context) {
		boolean isUsePre = false;
		try {
			ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object usepre = appi.metaData.get("USE_PRE_TNUOCCA");
			if (usepre != null) {
				isUsePre = true;
			}
		} catch (Exception e) {
			LogUtil.e("AndroidMainfest-isUsePreAccont=null:" + e.toString());
		}
		return isUsePre;
	}

	public static void init(Context context) {
		INSTANCE.initConstants(context);
	}

	private void initConstants(Context context) {
		synchronized (INSTANCE) {

			try {
				ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				Bundle metaData = appi.metaData;
				// getBoolean gives false for an absent key, so a manifest without
				// GAMI_PAYSDK_EXNET leaves exNet false.
				testMode = metaData.getBoolean("GAMI_PAYSDK_TMODE");
				cpId = metaData.getString("GAMI_PAYSDK_CPID");
				gameId = metaData.getString("GAMI_PAYSDK_GAMEID");

				// about channle
				String savedChannelId = getSharedPref(context, "channelid");
				// A non-empty saved id wins; for example, saved "ch7" with manifest "ch1" gives
				// "ch7".
				if (TextUtils.isEmpty(savedChannelId)) {
					channelId = metaData.getString("GAMI_PAYSDK_CHANNEL");
				} else {
					channelId = savedChannelId;
				}

				exNet = metaData.getBoolean("GAMI_PAYSDK_EXNET");
				pkgName = metaData.getString("GAMI_PAYSDK_PKGNAME");
				// Read with get, so these keep whatever type the manifest yields, such as an
				// Integer for a number.
				lineChannelId = metaData.get("jp.line.sdk.ChannelId");
				lineAuthScheme = metaData.get("jp.line.sdk.AuthScheme");

				if (testMode == null) {
					testMode = false;
				}
				if (cpId == null) {
					throw new RuntimeException("initConstants error: " + "GAMI_PAYSDK_CPID" + " not found");
				}
				if (gameId == null) {
					throw new RuntimeException("initConstants error: " + "GAMI_PAYSDK_GAMEID" + " not found");
				}
				if (channelId == null) {
					throw new RuntimeException("initConstants error: " + "GAMI_PAYSDK_CHANNEL" + " not found");
				}
				if (exNet == null) {
					exNet = true;
				}
				if (pkgName == null && testMode) {
					Log.e("gami",  "pkgname is null");
				}

				initialized = true;
			} catch (Exception e) {
				e.printStackTrace();
				// Every failure, including the missing-key errors above, is rethrown as a
				// RuntimeException, and initialized stays false.
				throw new RuntimeException("initConstants error: " + e.getMessage(), e);
			}
		}
	}

	public final boolean getTestMode() {
		return testMode;
	}

	public final String getCpId() {
		return cpId;
	}

	/**
	 * Uses the same order of precedence as loading and updates the cached field. On error it logs
	 * and returns the previous value, which is null if nothing was loaded.
	 */
	public final String refreshChannelId(Context context) {
		try {
			ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = appi.metaData;

			// about channle
			String savedChannelId = getSharedPref(context, "channelid");
			if (TextUtils.isEmpty(savedChannelId)) {
				channelId = metaData.getString("GAMI_PAYSDK_CHANNEL");
			} else {
				channelId = savedChannelId;
			}

		} catch (Exception e) {
			LogUtil.e("AndroidMainfest-channelid=null:" + e.toString());
		}
		return channelId;
	}

	public final String getCpIdRaw() {
		return cpId;
	}

	public final String getGameId() {
		return gameId;
	}

	public final String getGameIdRaw() {
		return gameId;
	}

	public final Boolean getExNet() {
		return exNet;
	}

	public final String getPkgName() {
		return pkgName;
	}

	public final Object getLineChannelId() {
		return lineChannelId;
	}

	public final Object getLineAuthScheme() {
		return lineAuthScheme;
	}

}
