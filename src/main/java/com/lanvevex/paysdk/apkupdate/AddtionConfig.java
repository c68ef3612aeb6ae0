/*
 * Fetches remote update settings, stores them in a private preferences file, and runs callbacks
 * once they are stored. runOn either calls a callback at once or queues it and starts Query, which
 * sends app, device and channel details as request parameters and passes the response to
 * refreshConfigs. refreshConfigs walks this class's non-final static fields by reflection and
 * stores each under its field name, taking the JSON value when present and falling back to a local
 * value otherwise. It then marks the queue initialized and drains it. The getters read those
 * stored values, with the field values as fallback.
 */
package com.lanvevex.paysdk.apkupdate;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.device.JsonUtil;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.appstate.UnzipManager;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddtionConfig implements IPublic {

	/**
	 * This names the preferences file that the getters read; because it is final, refreshConfigs
	 * skips it.
	 */
	static final String CONFIG_TAG = "gamiAddtionConfig";

	/**
	 * Each non-final static field serves as preference key, JSON key and default at once, so
	 * renaming one changes all three; only String, int, long and boolean fields are stored.
	 */
	static boolean apkupdate_download_visiable = false;

	static String apkupdate_apkurl = "";

	static String apkupdate_md5 = "";

	static String apkupdate_method = "";

	static String apkupdate_displayurl = "";

	static String obb_url = "";

	static String obb_md5 = "";

	private static void Query(final Context context) {
		// No request is sent once a response has been stored.
		if (CallbackQueue.initialized)
			return;
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is 3000 ms, so a slow server ends in onFailure rather than a long wait.
		client.setTimeout(3000);
		client.get("https://configservice.paysdk.example/sdkupdate/android.do", getQueryRequestParams(context),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						// A failure only logs the stack trace; queued callbacks stay queued until
						// a later runOn call queries again.
						error.printStackTrace();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The body is decoded with the platform default charset.
						String res = new String(responseBody);
						LogUtil.d("onSuccess res=" + res);
						AddtionConfig.refreshConfigs(context, res);
					}
				});
	}

	private static RequestParams getQueryRequestParams(Context context) {
		String gamePkg = context.getPackageName();
		FingerInfo finger = FingerInfo.getFinger(context);
		RequestParams params = new RequestParams();
		String gameVc = PackageUtil.getInstalledPackageInfo(context, gamePkg).versionCode + "";

		String zipPath = UnzipManager.findResourceZip(context);
		String mode = ManifestMetaConfig.getResourceState(context);
		// res_exit is true when a resource zip path is found; integated_package compares the
		// manifest resource state with the exact string integate.
		boolean res_exit = !StringUtil.isBlank(zipPath);
		boolean enable_install = PackageUtil.isUnknownSourcesEnabled(context);
		boolean integated_package = mode.equals("integate");

		params.put("push_uid", finger.getUid(context));
		params.put("gamePkg", gamePkg);
		params.put("cpid", ManifestMetaConfig.getInstance(context).getCpIdRaw());
		params.put("gameid", ManifestMetaConfig.getInstance(context).getGameIdRaw());
		params.put("channel", ManifestMetaConfig.getInstance(context).refreshChannelId(context));
		params.put("gameVc", gameVc);
		params.put("res_exit", res_exit);
		params.put("enable_install", enable_install);
		params.put("integated_package", integated_package);
		// Only the language code of the default locale is sent, for example en for English.
		params.put("local_languange", Locale.getDefault().getLanguage());
		return params;
	}

	/**
	 * Each getter reads the stored value and falls back to the matching static field when nothing
	 * has been stored yet.
	 */
	public static boolean isApkupdate_download_visiable(Context context) {
		return PrefsUtil.getBooleanPref(context, CONFIG_TAG,
				"apkupdate_download_visiable", apkupdate_download_visiable);
	}

	public static String getApkupdate_apkurl(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "apkupdate_apkurl",
				apkupdate_apkurl);
	}

	public static String getApkupdate_displayurl(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG,
				"apkupdate_displayurl", apkupdate_displayurl);
	}

	public static String getApkupdate_md5(Context context) {
		return PrefsUtil
				.getStringPref(context, CONFIG_TAG, "apkupdate_md5", apkupdate_md5);
	}

	public static String getApkupdate_method(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "apkupdate_method",
				apkupdate_method);
	}

	public static String getObb_md5(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "obb_md5", obb_md5);
	}

	public static String getObb_url(Context context) {
		return PrefsUtil.getStringPref(context, CONFIG_TAG, "obb_url", obb_url);
	}

	public static void refreshConfigs(Context context, String res) {
		// After the first stored response, later calls only drain queued callbacks and ignore res.
		if (CallbackQueue.initialized) {
			CallbackQueue.runPending(context);
			return;
		}
		Field[] fields = AddtionConfig.class.getDeclaredFields();
		SharedPreferences prefs = context.getSharedPreferences(CONFIG_TAG,
				Context.MODE_PRIVATE);
		JSONObject inJson = null;
		try {
			// A body that is not JSON becomes an empty object, so every field keeps its local
			// value and initialization still completes.
			inJson = new JSONObject(res);
		} catch (Exception e) {
			LogUtil.d("AddtionConfig not json");
			inJson = new JSONObject();
		}
		final String stringType = String.class.getName();
		final String intType = Integer.TYPE.getName();
		final String longType = Long.TYPE.getName();
		final String boolType = Boolean.TYPE.getName();
		SharedPreferences.Editor editor = prefs.edit();
		for (Field field : fields) {
			// Final fields are constants and are never written to preferences.
			if (!Modifier.isFinal(field.getModifiers())) {
				String fieldType = field.getType().getName();
				String fieldName = field.getName();
				if (stringType.equals(fieldType)) {
					try {
						// The field's own value is the fallback when the JSON lacks the key; for
						// example, a response without obb_url stores the obb_url field's value
						// under that key.
						String local = (String) field.get(null);
						editor.putString(fieldName,
								JsonUtil.getString(inJson, field.getName(), local));
					} catch (IllegalAccessException e) {
						// 不要进入这里
						LogUtil.e(e);
					} catch (IllegalArgumentException e) {
						// 不要进入这里
						LogUtil.e(e);
					}
				} else if (intType.equals(fieldType)) {
					try {
						int local = field.getInt(null);
						editor.putInt(fieldName,
								JsonUtil.getInt(inJson, field.getName(), local));
					} catch (IllegalAccessException e) {
						// 不要进入这里
						LogUtil.e(e);
					} catch (IllegalArgumentException e) {
						// 不要进入这里
						LogUtil.e(e);
					}
				} else if (boolType.equals(fieldType)) {
					try {
						boolean local = field.getBoolean(null);
						editor.putBoolean(fieldName,
								JsonUtil.optBoolean(inJson, field.getName(), local));
					} catch (IllegalAccessException e) {
						// 不要进入这里
						LogUtil.e(e);
					} catch (IllegalArgumentException e) {
						// 不要进入这里
						LogUtil.e(e);
					}
				} else if (longType.equals(fieldType)) {
					try {
						// Unlike the other types, a long falls back to the value already stored in
						// preferences, and only then to the field value.
						long local = prefs.getLong(fieldName,
								field.getLong(null));
						editor.putLong(fieldName,
								JsonUtil.getLong(inJson, field.getName(), local));
					} catch (IllegalAccessException e) {
						// 不要进入这里
						LogUtil.e(e);
					} catch (IllegalArgumentException e) {
						// 不要进入这里
						LogUtil.e(e);
					}
				}
			}
		}
		// commit writes synchronously, and initialized is set only afterwards, so callbacks
		// drained next can already read the stored values.
		editor.commit();
		CallbackQueue.initialized = true;
		CallbackQueue.runPending(context);
	}

	/**
	 * If the values are not ready, the callback is queued and initialized is checked again, so a
	 * response stored in between still drains it; otherwise a request is started.
	 */
	public static void runOn(final Context context, ConfigCallback callback) {
		if (CallbackQueue.initialized)
			callback.onReady(context);
		else {
			CallbackQueue.enqueue(callback);
			if (CallbackQueue.initialized)
				CallbackQueue.runPending(context);
			else
				Query(context);
		}
	}

	/**
	 * This holds callbacks that wait for the first stored response; initialized is volatile so its
	 * write is seen across threads.
	 */
	static final class CallbackQueue {
		static volatile boolean initialized = false;

		static Queue pending = new ConcurrentLinkedQueue();

		public static void enqueue(ConfigCallback callback) {
			pending.offer(callback);
		}

		/**
		 * Each poll returns one element only once, so every queued callback runs exactly once even
		 * if two threads drain at the same time.
		 */
		public static void runPending(Context context) {
			ConfigCallback callback = null;
			while ((callback = (ConfigCallback) pending.poll()) != null)
				callback.onReady(context);
		}
	}
}
