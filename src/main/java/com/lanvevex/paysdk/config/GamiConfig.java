package com.lanvevex.paysdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.device.JsonUtil;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.util.LogUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * The online configuration pushed at SDK init, the same design as AddtionConfig. Each non-final
 * static field is a default value; its name is both the JSON key in the reply and the
 * SharedPreferences key, so later launches see the last values.
 */
public class GamiConfig implements IPublic {

	static final String CONFIG_TAG = "gamiOnlineConfig";

	/** The built-in logo URL: while the configured one equals it, the bundled logo stays. */
	public static String dynamic_logo_imgurl = "";
	static boolean buoyBbsEnabled = false;
	static boolean buoyGiftcardcenterEnabled = false;
	static boolean buoyWebpayEnabled = false;
	static boolean buoyAutoexpand = false;
	static boolean enableannouncepage = false;
	static boolean enabledAutoLogin = false;
	static boolean enabledRememberPsw = true;
	static boolean enabledVisitorView = true;
	static boolean enablequitpage = false;
	static boolean isFacebookLikeEnable = false;
	static boolean isFacebookShareEnable = false;
	static boolean isOpenHelpCenter = true;
	static boolean lineSdkEnable = false;
	static boolean regestWithAccount = true;
	static boolean showDownPayButton = false;
	static boolean enableGoogleWalletBase = false;
	static boolean enableGoogleWalletSelector = false;
	static boolean buoyview_can_show = true;
	static boolean FBActivityOpen = false;
	static boolean liveChatOpen = false;
	static boolean livechat_show_in_dialog = false;
	static boolean rebateOpen = false;
	static int cis = 100;
	static int pis = 100;
	static int collectTk = 0;
	static int daysUntilPrompt = 3;
	static int launchesUntilPrompt = 7;
	static int daysUntilPromptForRemindLater = 1;
	static int launchesUntilPromptForRemindLater = 3;
	static int enableGoogleWalletRoleLevel = 0;
	static int innerPayview = 0;
	static int walletVersion = 0;
	static long fbShareInterval = 24 * 60 * 60 * 1000L;
	static String annoucepageurl = "";
	static String appsflykey = "";
	static String btnReturnToPayUrl = "";
	static String buoyBbsUrl = "";
	static String buoyFacebookFansUrl = "";
	static String buoyPaypointUrl = "";
	static String buoyWebpayRedirectUrl = "";
	static String dynamicLogoURL = dynamic_logo_imgurl;
	static String dynamic_logo_name = "";
	static String facebookAccountAppid = "";
	static String facebookPromoAppid = "";
	static String facebookLikeUrl = "";
	static String fbShareLink = "";
	static String fbSharePicUrl = "";
	static String fbShareName = "";
	static String fbShareDesc = "";
	static String gwItemList = "";
	static String gwProductPrefix = "";
	static String gwPublickey = "";
	static String moneyType = "";
	static String otherpay = "";
	static String otherpayurl = "";
	static String quickpaytype = "";
	static String quitpageurl = "";
	static String walletName = "";
	static String walletPn = "";

	/**
	 * Stores every field's value from the reply, or its default when the reply lacks it. A reply
	 * that is not JSON is treated as empty.
	 */
	public static void refreshDynamicConfigs(Context context, String res) {
		JSONObject inJson;
		try {
			inJson = new JSONObject(res);
		} catch (Exception e) {
			LogUtil.d("GamiConfig not json");
			inJson = new JSONObject();
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE).edit();
		for (Field field : GamiConfig.class.getDeclaredFields()) {
			if (Modifier.isFinal(field.getModifiers())) {
				continue;
			}
			String name = field.getName();
			try {
				if (field.getType() == String.class) {
					editor.putString(name, JsonUtil.getString(inJson, name, (String) field.get(null)));
				} else if (field.getType() == Integer.TYPE) {
					editor.putInt(name, JsonUtil.getInt(inJson, name, field.getInt(null)));
				} else if (field.getType() == Long.TYPE) {
					editor.putLong(name, JsonUtil.getLong(inJson, name, field.getLong(null)));
				} else if (field.getType() == Boolean.TYPE) {
					editor.putBoolean(name, inJson.optBoolean(name, field.getBoolean(null)));
				}
			} catch (IllegalAccessException e) {
				LogUtil.e(e);
			}
		}
		editor.commit();
	}

	/** The game's default Facebook app id, used until the online configuration gives one. */
	public static void setDefFacebookAccountAppid(String appid) {
		facebookAccountAppid = appid;
	}

	/** Resources are checked unless the manifest says they are integrated in the package. */
	public static boolean NeedToCheckResource(Context context) {
		return !"integate".equals(ManifestMetaConfig.getResourceState(context));
	}

	/**
	 * From the flag files in the app's data folder (AppInitCmd.getFlagFile and the like):
	 * 0 resources unpacked ("us"), 1 no network ("nl"), 3 the connection failed ("cf"), 2 not
	 * known yet.
	 */
	public static int getCheckResourceResult(Context context) {
		String dir = "/data/data/" + context.getPackageName() + "/";
		if (new File(dir + "us").exists()) {
			return 0;
		} else if (new File(dir + "nl").exists()) {
			return 1;
		} else if (new File(dir + "cf").exists()) {
			return 3;
		}
		return 2;
	}

	public static boolean checkResourceOk(Context context) {
		if (!NeedToCheckResource(context)) {
			return true;
		}
		int result = getCheckResourceResult(context);
		return result != 1 && result != 3;
	}

	public static boolean getBuoyBbsEnabled(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "buoyBbsEnabled", buoyBbsEnabled);
	}

	public static boolean getBuoyGiftcardcenterEnabled(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "buoyGiftcardcenterEnabled", buoyGiftcardcenterEnabled);
	}

	public static boolean getBuoyWebpayEnabled(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "buoyWebpayEnabled", buoyWebpayEnabled);
	}

	public static boolean getBuoyAutoexpand(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "buoyAutoexpand", buoyAutoexpand);
	}

	public static boolean getEnableannouncepage(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "enableannouncepage", enableannouncepage);
	}

	public static boolean getEnabledAutoLogin(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "enabledAutoLogin", enabledAutoLogin);
	}

	public static boolean getEnabledRememberPsw(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "enabledRememberPsw", enabledRememberPsw);
	}

	public static boolean getEnabledVisitorView(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "enabledVisitorView", enabledVisitorView);
	}

	public static boolean getEnablequitpage(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "enablequitpage", enablequitpage);
	}

	public static boolean getIsFacebookLikeEnable(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "isFacebookLikeEnable", isFacebookLikeEnable);
	}

	public static boolean getIsFacebookShareEnable(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "isFacebookShareEnable", isFacebookShareEnable);
	}

	public static boolean getIsOpenHelpCenter(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "isOpenHelpCenter", isOpenHelpCenter);
	}

	public static boolean getLineSdkEnable(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "lineSdkEnable", lineSdkEnable);
	}

	public static boolean getRegestWithAccount(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "regestWithAccount", regestWithAccount);
	}

	public static boolean getShowDownPayButton(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "showDownPayButton", showDownPayButton);
	}

	public static boolean getEnableGoogleWalletBase(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "enableGoogleWalletBase", enableGoogleWalletBase);
	}

	public static boolean getEnableGoogleWalletSelector(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "enableGoogleWalletSelector", enableGoogleWalletSelector);
	}

	public static boolean isBuoyview_can_show(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "buoyview_can_show", buoyview_can_show);
	}

	public static boolean isFBActivityOpen(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "FBActivityOpen", FBActivityOpen);
	}

	public static boolean isLiveChatOpen(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "liveChatOpen", liveChatOpen);
	}

	public static boolean isLivechat_show_in_dialog(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "livechat_show_in_dialog", livechat_show_in_dialog);
	}

	public static boolean isRebateOpen(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG, "rebateOpen", rebateOpen);
	}

	public static int getCis(Context context) {
		return PrefsUtil.getIntPref(context, CONFIG_TAG, "cis", cis);
	}

	public static int getPis(Context context) {
		return PrefsUtil.getIntPref(context, CONFIG_TAG, "pis", pis);
	}

	public static int getCollectTk(Context context) {
		return PrefsUtil.getIntPref(context, CONFIG_TAG, "collectTk", collectTk);
	}

	public static int getDaysUntilPrompt(Context context) {
		return PrefsUtil.getIntPref(context, CONFIG_TAG, "daysUntilPrompt", daysUntilPrompt);
	}

	public static int getLaunchesUntilPrompt(Context context) {
		return PrefsUtil.getIntPref(context, CONFIG_TAG, "launchesUntilPrompt", launchesUntilPrompt);
	}

	public static int getDaysUntilPromptForRemindLater(Context context) {
		return PrefsUtil.getIntPref(context, CONFIG_TAG, "daysUntilPromptForRemindLater", daysUntilPromptForRemindLater);
	}

	public static int getLaunchesUntilPromptForRemindLater(Context context) {
		return PrefsUtil.getIntPref(context, CONFIG_TAG, "launchesUntilPromptForRemindLater", launchesUntilPromptForRemindLater);
	}

	public static int getEnableGoogleWalletRoleLevel(Context context) {
		return PrefsUtil.getIntPref(context, CONFIG_TAG, "enableGoogleWalletRoleLevel", enableGoogleWalletRoleLevel);
	}

	public static int getInnerPayview(Context context) {
		return PrefsUtil.getIntPref(context, CONFIG_TAG, "innerPayview", innerPayview);
	}

	public static int getWalletVersion(Context context) {
		return PrefsUtil.getIntPref(context, CONFIG_TAG, "walletVersion", walletVersion);
	}

	public static long getFbShareInterval(Context context) {
		return PrefsUtil.getLongPref(context, CONFIG_TAG, "fbShareInterval", fbShareInterval);
	}

	public static String getAnnoucepageurl(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "annoucepageurl", annoucepageurl);
	}

	public static String getAppsflykey(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "appsflykey", appsflykey);
	}

	public static String getBtnReturnToPayUrl(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "btnReturnToPayUrl", btnReturnToPayUrl);
	}

	public static String getBuoyBbsUrl(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "buoyBbsUrl", buoyBbsUrl);
	}

	public static String getBuoyFacebookFansUrl(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "buoyFacebookFansUrl", buoyFacebookFansUrl);
	}

	public static String getBuoyPaypointUrl(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "buoyPaypointUrl", buoyPaypointUrl);
	}

	public static String getBuoyWebpayRedirectUrl(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "buoyWebpayRedirectUrl", buoyWebpayRedirectUrl);
	}

	public static String getDynamicLogoURL(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "dynamicLogoURL", dynamicLogoURL);
	}

	public static String getDynamic_logo_name(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "dynamic_logo_name", dynamic_logo_name);
	}

	public static String getFacebookAccountAppid(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "facebookAccountAppid", facebookAccountAppid);
	}

	public static String getFacebookPromoAppid(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "facebookPromoAppid", facebookPromoAppid);
	}

	public static String getFacebookLikeUrl(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "facebookLikeUrl", facebookLikeUrl);
	}

	public static String getFbShareLink(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "fbShareLink", fbShareLink);
	}

	public static String getFbSharePicUrl(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "fbSharePicUrl", fbSharePicUrl);
	}

	public static String getFbShareName(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "fbShareName", fbShareName);
	}

	public static String getFbShareDesc(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "fbShareDesc", fbShareDesc);
	}

	public static String getGwItemList(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "gwItemList", gwItemList);
	}

	public static String getGwProductPrefix(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "gwProductPrefix", gwProductPrefix);
	}

	public static String getGwPublickey(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "gwPublickey", gwPublickey);
	}

	public static String getMoneyType(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "moneyType", moneyType);
	}

	public static String getOtherpay(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "otherpay", otherpay);
	}

	public static String getOtherpayurl(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "otherpayurl", otherpayurl);
	}

	public static String getQuickpaytype(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "quickpaytype", quickpaytype);
	}

	public static String getQuitpageurl(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "quitpageurl", quitpageurl);
	}

	public static String getWalletName(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "walletName", walletName);
	}

	public static String getWalletPn(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "walletPn", walletPn);
	}
}
