/*
 * Runs AppsFlyer work off the main thread as an IntentService, choosing the action from the int
 * extra "event_type": 1 configures and starts AppsFlyer tracking, 2 records registration and login
 * events, and 3 records a purchase. startInit is the only shown sender, and it only enqueues type
 * 1, only when GamiConfig returns a non-blank key. Type 1 also registers a conversion listener
 * that forwards install attribution data to the server through PayFlow.logToServer. The one-time
 * registration events in type 2 are guarded by a boolean preference that persists across runs.
 */
package com.lanvevex.paysdk;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * IntentService handles queued intents one at a time on a single worker thread, so the
 * Thread.sleep pauses in case 2 also delay any request queued behind it.
 */
public class AppsflyerService extends IntentService {

	public AppsflyerService() {
		super("AppsflyerService");
	}

	/**
	 * When no key is configured the service is never started, so this path never runs type 1 init
	 * with a blank key.
	 */
	public static void startInit(Context context) {
		if (!StringUtil.isBlank(GamiConfig.getAppsflykey(context))) {
			Intent intent = new Intent();
			intent.setClass(context, AppsflyerService.class);
			intent.putExtra("event_type", 1);
			context.startService(intent);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing event_type reads as 0, which matches no case, so the intent is ignored.
		int type = intent.getIntExtra("event_type", 0);
		switch (type) {
		case 1:
			// init
			try {
				Log.e("djtest", "real-initAppsfly-start-version:" + AppsFlyerLib.getInstance().getSdkVersion());
				final Application app = getApplication();
				final FingerInfo finger = FingerInfo.getFinger(app);
				String appsflykey = GamiConfig.getAppsflykey(app);

				// The key is stored in AppsFlyerProperties and the same key is passed to
				// startTracking below.
				AppsFlyerProperties.getInstance().set("AppsFlyerKey", appsflykey);

				// The customer user id is set only when a FingerInfo exists, and before
				// startTracking runs.
				if (finger != null) {
					String uid = finger.getUid(app);
					AppsFlyerLib.getInstance().setCustomerUserId(uid);
				}
				String imei = finger.getImei(app);
				String android_id = finger.getAndroid_id(app);
				String idfa = finger.getIdfa();

				// The literal "NULL" is treated like an empty value, so neither is handed to
				// AppsFlyer; the same rule applies to android_id below.
				if (!TextUtils.isEmpty(imei) && !imei.equals("NULL")) {
					Log.e("djtest", "imei:" + imei);
					AppsFlyerLib.getInstance().setImeiData(imei);
				} else {
					Log.e("djtest", "imei:is null");
				}

				if (!TextUtils.isEmpty(android_id) && !android_id.equals("NULL")) {
					Log.e("djtest", "android:" + android_id);
					AppsFlyerLib.getInstance().setAndroidIdData(android_id);
				} else {
					Log.e("djtest", "android:is null");
				}

				// The idfa is only logged and is never passed to AppsFlyer.
				if (!TextUtils.isEmpty(idfa)) {
					Log.e("djtest", "idfa:" + idfa);
				} else {
					Log.e("djtest", "idfa:is null");
				}

				Log.e("djtest", "appsflyer:startTracking-start");
				Log.e("djtest", "appsflyer-Context:" + app.toString());

				AppsFlyerLib.getInstance().startTracking(app, appsflykey);
				Log.e("djtest", "appsflyer:startTracking-end");

				AppsFlyerLib.getInstance().registerConversionListener(app.getApplicationContext(),
						new AppsFlyerConversionListener() {
							@Override
							public final void onInstallConversionDataLoaded(Map map) {
								Log.e("djtest", "ConversionListener-onInstallConversionDataLoaded");
								String attrs = "";
								// Builds a query-style string by appending "&key=value" for each
								// entry whose key and value are both non-empty, so
								// {media_source=fb, campaign=} yields "&media_source=fb", keeping
								// the leading '&'.
								Set keys = map.keySet();
								for (Object key : keys) {
									if (!TextUtils.isEmpty((String) key) && !TextUtils.isEmpty((CharSequence) map.get(key))) {
										Log.d("AppsFlyerTest", "attribute: " + key + " = " + (String) map.get(key));
										attrs = attrs + "&" + key + "=" + (String) map.get(key);
									}
								}
								Log.e("djtest", "ConversionListener-onInstallConversionDataLoaded-1");
								// Nothing is sent when no entry qualified.
								if (!TextUtils.isEmpty(attrs)) {
									Log.e("djtest", "ConversionListener-onInstallConversionDataLoaded-2");
									// Attributes are posted under the "fbattr" type; the callback
									// only logs the outcome.
									PayFlow.logToServer(app.getApplicationContext(), "fbattr", "android", attrs,
											new PayFlow.PayCallback() {
												@Override
												public final void onSuccess(String s) {
													if (!TextUtils.isEmpty(s)) {
														Log.e("djtest", "fbattr-onSuccess::" + s);
													} else {
														Log.e("djtest", "fbattr-onSuccess:null");
													}
												}

												@Override
												public final void onFailure(String error) {
													if (!TextUtils.isEmpty(error)) {
														Log.e("djtest", "fbattr-onFail:" + error);
													} else {
														Log.e("djtest", "fbattr-onFail:null");
													}
												}
											});
								}
							}

							// The failure and app-open callbacks only log, and no data is sent for
							// them.
							@Override
							public final void onInstallConversionFailure(String errText) {
								Log.e("djtest", "ConversionListener-onInstallConversionFailure");
							}

							@Override
							public final void onAppOpenAttribution(Map map) {
								Log.e("djtest", "ConversionListener-onAppOpenAttribution");
							}

							@Override
							public final void onAttributionFailure(String errText) {
								Log.e("djtest", "ConversionListener-onAttributionFailure");
							}
						});

				Log.e("djtest", "real-initAppsfly-end");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 2:
			// regName is the decimal form of account_type, or "-1" when the extra is absent.
			int accountType = intent.getIntExtra("account_type", -1);
			String regName = String.valueOf(accountType);

			// The preference defaults to true, so the first type 2 request sends two
			// af_complete_registration events, one with an empty value and one with regName, and
			// then stores false so later logins skip them.
			if (PrefsUtil.getBooleanPref(this, "appsflyer", "first_login", true)) {
				// first login: registration events
				try {
					Map<String, Object> login = new HashMap<String, Object>();
					login.put("registration", "");

					AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),
							"af_complete_registration", login);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					// Each 200 ms pause blocks the worker thread between consecutive trackEvent
					// calls.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					Map<String, Object> singin = new HashMap<String, Object>();
					singin.put("registration", regName);

					AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),
							"af_complete_registration", singin);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Written after both attempts even if they threw, because each trackEvent failure
				// is caught above.
				PrefsUtil.setBooleanPref(this, "appsflyer", "first_login", false);
			}

			// login
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// Login events are sent on every type 2 request, first with an empty user_login and
			// then with regName, for example "2" for account_type 2.
			eventValue.put("user_login", "");

			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_login", eventValue);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Map<String, Object> eventValue1 = new HashMap<String, Object>();
			eventValue1.put("user_login", regName);
			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_login", eventValue1);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;

		case 3:
			// order
			try {

				// order_price is passed through unchanged as the af_purchase value; a missing
				// extra gives null.
				String orderPrice = intent.getStringExtra("order_price");
				Map<String, Object> purchase = new HashMap<String, Object>();
				purchase.put("order_completed", orderPrice);
				AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchase", purchase);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
	}
}
