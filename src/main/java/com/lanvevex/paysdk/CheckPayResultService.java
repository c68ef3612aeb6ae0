/*
 * Verifies a payment with the server after a purchase and routes the outcome to the game or to the
 * Google Play flow. scheduleCheck waits 2000 ms on the caller's looper, then packs the order
 * fields into an intent for this IntentService. onHandleIntent adds device, package and manifest
 * fields, signs them with PayFlow.md5Sign, posts them, and hands the response to the main thread
 * for parsing. ManifestMetaConfig.getExNet() decides which state codes and paystate values apply.
 * Orders with a gw_order_id go to GooglePayFlow to consume the item or report an error; other
 * orders reach SdkCallbackManager, and only on the getExNet() branch.
 */
package com.lanvevex.paysdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.lanvevex.tracking.FacebookTracker;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;
import com.lanvevex.paysdk.wallet.GooglePayFlow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CheckPayResultService extends IntentService {
	private static String TAG = "CheckPayResultService";
	private static Context appContext = null;

	public CheckPayResultService() {
		super("CheckPayResultService");
	}

	/**
	 * Nothing is sent immediately: the intent is built and started inside a Runnable posted 2000
	 * ms later, so the passed context is held until then. The bundle keys here must match the
	 * getXxxExtra keys in onHandleIntent, for example "gw_order_id".
	 */
	public static void scheduleCheck(Context context, final String cpOrderId, final String uid, final String serverId, final String serverName, final String roleName, final int roleLevel,
			final int price, final boolean priceFixed, final String ext, final String productName, final String itemId, final String token, final String gwOrderId, final String gwResultToken) {
		CheckPayResultService.appContext = context;
		ThreadUtil.postDelayedToCurrentLooper(new Runnable() {
			@Override
			public void run() {
				Intent intentService = new Intent(context, CheckPayResultService.class);
				Bundle bundle = new Bundle();
				bundle.putString("cporderid", cpOrderId);
				bundle.putString("uid", uid);
				bundle.putString("serverid", serverId);
				bundle.putString("servername", serverName);
				bundle.putString("rolename", roleName);
				bundle.putInt("rolelevel", roleLevel);
				bundle.putInt("price", price);
				bundle.putBoolean("priceFixed", priceFixed);
				bundle.putString("ext", ext);
				bundle.putString("productName", productName);
				bundle.putString("itemid", itemId);
				bundle.putString("token", token);
				bundle.putString("gw_order_id", gwOrderId);
				bundle.putString("gw_result_token", gwResultToken);
				intentService.putExtras(bundle);
				context.startService(intentService);
			}
		}, 2000L);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.d("AppsflyerService.onHandleIntent 1");
		// Shared request headers come from the RequestHeaders singleton.
		List<Header> headers = RequestHeaders.INSTANCE.getHeaders();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		FingerInfo finger = FingerInfo.getFinger(CheckPayResultService.this);
		String pkgName = getPackageName();
		PackageInfo pkgInfo = PackageUtil.getInstalledPackageInfo(CheckPayResultService.this, pkgName);
		// versionCode is turned into a decimal string because it is both sent and signed.
		String versionCode = "" + pkgInfo.versionCode;
		nameValuePairs.add(new BasicNameValuePair("push_uid", finger.getUid(CheckPayResultService.this)));
		nameValuePairs.add(new BasicNameValuePair("gamePkg", pkgName));
		nameValuePairs.add(new BasicNameValuePair("gameVc", versionCode));

		// Extras absent from the intent read as null strings, 0 for ints and false for priceFixed,
		// and those values are still added as pairs below.
		final String cporderid = intent.getStringExtra("cporderid");
		final String uid = intent.getStringExtra("uid");
		final String serverid = intent.getStringExtra("serverid");
		final String servername = intent.getStringExtra("servername");
		final String rolename = intent.getStringExtra("rolename");
		final int rolelevel = intent.getIntExtra("rolelevel", 0);
		final int price = intent.getIntExtra("price", 0);
		final boolean priceFixed = intent.getBooleanExtra("priceFixed", false);
		final String ext = intent.getStringExtra("ext");
		final String productName = intent.getStringExtra("productName");
		final String itemId = intent.getStringExtra("itemid");
		final String token = intent.getStringExtra("token");
		final String gwOrderId = intent.getStringExtra("gw_order_id");
		final String gwResultToken = intent.getStringExtra("gw_result_token");

		// cpid, gameid and channel come from manifest metadata; refreshChannelId is called again
		// for the signature rather than reusing this value.
		nameValuePairs.add(new BasicNameValuePair("cpid", ManifestMetaConfig.getInstance(CheckPayResultService.this).getCpIdRaw()));
		nameValuePairs.add(new BasicNameValuePair("gameid", ManifestMetaConfig.getInstance(CheckPayResultService.this).getGameIdRaw()));
		nameValuePairs.add(new BasicNameValuePair("channel", ManifestMetaConfig.getInstance(CheckPayResultService.this).refreshChannelId(CheckPayResultService.this)));
		nameValuePairs.add(new BasicNameValuePair("cporderid", cporderid));
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		nameValuePairs.add(new BasicNameValuePair("serverid", serverid));
		nameValuePairs.add(new BasicNameValuePair("servername", servername));
		nameValuePairs.add(new BasicNameValuePair("rolename", rolename));
		nameValuePairs.add(new BasicNameValuePair("rolelevel", String.valueOf(rolelevel)));
		nameValuePairs.add(new BasicNameValuePair("price", String.valueOf(price)));
		nameValuePairs.add(new BasicNameValuePair("priceFixed", String.valueOf(priceFixed)));
		nameValuePairs.add(new BasicNameValuePair("ext", ext));
		nameValuePairs.add(new BasicNameValuePair("productName", productName));
		nameValuePairs.add(new BasicNameValuePair("itemid", itemId));
		nameValuePairs.add(new BasicNameValuePair("token", token));
		LogUtil.d("AppsflyerService.onHandleIntent 2");
		// The Google Play fields are sent only when a gw_order_id was passed, and gw_product_id is
		// sent empty.
		if (gwOrderId != null) {
			LogUtil.d("AppsflyerService.onHandleIntent 21");
			nameValuePairs.add(new BasicNameValuePair("gw_product_id", ""));
			nameValuePairs.add(new BasicNameValuePair("gw_order_id", gwOrderId));
			nameValuePairs.add(new BasicNameValuePair("gw_purchase_token", gwResultToken));
		}
		LogUtil.d("AppsflyerService.onHandleIntent 3");
		// json=true is the last field before psw and is also the last input to the signature.
		nameValuePairs.add(new BasicNameValuePair("json", "true"));
		// The signature takes the sent values in field order, plus getExNet() as "true" or "false"
		// and an empty string before gwOrderId. gwOrderId and gwResultToken are signed even when
		// null, although the request leaves them out in that case.
		String psw = PayFlow.md5Sign(finger.getUid(CheckPayResultService.this), pkgName, versionCode, ManifestMetaConfig.getInstance(CheckPayResultService.this).getCpIdRaw(),
				ManifestMetaConfig.getInstance(CheckPayResultService.this).getGameIdRaw(), ManifestMetaConfig.getInstance(CheckPayResultService.this).refreshChannelId(CheckPayResultService.this),
				cporderid, uid, serverid, servername, rolename, String.valueOf(rolelevel), String.valueOf(price), String.valueOf(priceFixed), ext, productName, itemId, ManifestMetaConfig
						.getInstance(CheckPayResultService.this).getExNet().toString(), "", gwOrderId, gwResultToken, "true");

		nameValuePairs.add(new BasicNameValuePair("psw", psw));

		String message = "";
		HttpRequestBuilder httpReq = null;
		LogUtil.d("AppsflyerService.onHandleIntent 4");
		try {
			LogUtil.d("AppsflyerService.onHandleIntent 41");
			String url = "https://mpay.paysdk.example/payapi/corp/check_pay_result.do";
			httpReq = HttpRequestBuilder.create(CheckPayResultService.this, url, nameValuePairs, headers);
			// The request goes out without the builder's signing or compression; send() returns
			// the body as a string on this worker thread.
			message = httpReq.setSigned(false).setCompressed(false).send();
			LogUtil.i("checkPayResultResult, " + message);
			final String response = message;
			// Parsing is handed to ThreadUtil.runOnMainThread, so onHandleIntent can finish before the result
			// is handled.
			ThreadUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						// These defaults hold until a branch below overwrites them.
						int paystate = -1;
						String paymsg = "";
						String respOrderId = null;
						int respPrice = -1;
						String respExt = "";
						// getExNet() selects between two response handlings with separate paystate
						// codes: 3, 4 and 5 here, and 6, 7, 8 and 11 in the else branch.
						if (ManifestMetaConfig.getInstance(CheckPayResultService.this).getExNet()) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								if (!jsonObject.has("state")) {
									paystate = 5;
									paymsg = "unknown error";
								} else {
									JSONObject stateJson = jsonObject.getJSONObject("state");
									if (!stateJson.has("code")) {
										LogUtil.i("CheckPayResultService: return code not found");
										paystate = 5;
										paymsg = "unknown error";
									} else {
										// equals(0) matches only when the parser produced an
										// Integer, as for "code":0; a "code":"0" string falls
										// through to the unknown-error case.
										if (stateJson.get("code").equals(0)) {
											paystate = 3;
											paymsg = "paid success";
											try {
												if (jsonObject.has("data")) {
													JSONObject data = jsonObject.getJSONObject("data");
													if (data.has("price")) {
														// The price feeds only the Facebook purchase event,
														// and its scaling depends on the money type: "UCNT"
														// divides by 100 and logs USD, so "499" becomes 4.99
														// USD; "TWD" logs the value as TWD; anything else
														// logs it as CNY. A non-numeric price throws
														// NumberFormatException, which is caught, so the
														// event is skipped but paystate stays 3.
														String orderPrice = data.getString("price");

														try {
															LogUtil.i("AppsFlyerLib, order_completed BEFORE, price=" + orderPrice);
															String curType = GamiConfig.getMoneyType(CheckPayResultService.this);
															if (curType.equals("UCNT")) {
																double usd_fee = Double.parseDouble(orderPrice) / 100.0;
																Log.e("djtest", "set to fb-price:" + usd_fee + "-USD");
																FacebookTracker.logPurchase2(CheckPayResultService.this, usd_fee, "USD");
															} else if (curType.equals("TWD")) {
																double tw_fee = Double.parseDouble(orderPrice);
																FacebookTracker.logPurchase2(CheckPayResultService.this, tw_fee, "TWD");
															} else {
																double cny_fee = Double.parseDouble(orderPrice);
																FacebookTracker.logPurchase2(CheckPayResultService.this, cny_fee, "CNY");
															}
															LogUtil.i("AppsFlyerLib, order_completed AFTER, price=" + orderPrice);
														} catch (Exception ex) {
															ex.printStackTrace();
														}
													} else {
														LogUtil.i("server return no price");
													}
												} else {
													LogUtil.i("server return no data");
												}
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										} else if (stateJson.get("code").equals(1000)) {
											paystate = 4;
											paymsg = "paid failed";
										} else if (stateJson.get("code").equals(1007) && gwOrderId != null) {
											return;
										} else {
											paystate = 5;
											paymsg = "unknown error";
										}
									}
								}
							} catch (Exception e) {
								paystate = 5;
								paymsg = "unknown error";
								e.printStackTrace();
							}
							// Plain orders notify the game with the state; Google Play orders are
							// consumed when paystate is 3, and handleReopenError is called
							// otherwise.
							if (gwOrderId == null) {
								SdkCallbackManager.notifyOrder(cporderid, paystate, paymsg);
							} else {
								LogUtil.d(TAG + ", check result: " + paystate);
								if (3 == paystate) {
									GooglePayFlow.consumeProductItem(cporderid, price, ext, paystate, paymsg);
								} else {
									GooglePayFlow.handleReopenError();
								}
							}
						} else {
							// This branch reads code and msg from "state" and cporderid, price and
							// ext from "data". If the body cannot be parsed, code stays -1, which
							// leads to paystate 8.
							String msg = "";
							int code = -1;
							try {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject.has("state")) {
									JSONObject stateJson = jsonObject.getJSONObject("state");
									if (stateJson.has("code")) {
										code = stateJson.getInt("code");
										msg = stateJson.getString("msg");
										System.out.println("code=" + code + ",msg=" + msg);
									}
								}
								if (jsonObject.has("data")) {
									JSONObject data = jsonObject.getJSONObject("data");
									if (data.has("cporderid")) {
										respOrderId = data.getString("cporderid");
									}
									if (data.has("price")) {
										respPrice = data.getInt("price");
									}
									if (data.has("ext")) {
										respExt = data.getString("ext");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								respExt = "";
							}

							// Codes map as 0 to 6, 1000 to 7, 1006 to 11 and anything else to 8;
							// for example, code 1000 with msg "x" gives paystate 7 and "paid
							// failed, reason:x".
							if (code == 0) {
								paystate = 6;
								paymsg = "paid success";
							} else if (code == 1000) {
								// A 1000 with msg "-3" on a Google Play order returns silently.
								if (msg.equals("-3") && gwOrderId != null) {
									return;
								}
								paystate = 7;
								paymsg = "paid failed, reason:" + msg;
							} else if (code == 1006) {
								/* 已经发货过了 */
								paystate = 11;
								paymsg = "already deliveried before, no need to delivery again, reason:" + msg;
							} else {
								paystate = 8;
								paymsg = "unknown error";
							}

							// Only Google Play orders are acted on here. Both 6 and 11 consume the
							// item using the order id, price and ext echoed by the server, not the
							// intent's values; without "data" those stay null, -1 and "".
							if (gwOrderId != null) {
								LogUtil.d(TAG + ", check result: " + paystate);
								if (6 == paystate || 11 == paystate) {
									GooglePayFlow.consumeProductItem(respOrderId, respPrice, respExt, paystate, paymsg);
								} else {
									GooglePayFlow.handleReopenError();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			LogUtil.d("AppsflyerService.onHandleIntent 42");
		} catch (Exception ex) {
			ex.printStackTrace();
			// Reached when building or sending the request throws, before any response is parsed;
			// handleReopenError is called whether or not the order came from Google Play.
			GooglePayFlow.handleReopenError();
		}
		LogUtil.d("AppsflyerService.onHandleIntent 5");
	}
}
