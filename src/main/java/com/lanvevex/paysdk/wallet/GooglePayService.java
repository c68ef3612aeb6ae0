/*
 * Runs Google wallet order requests against the pay center on an IntentService worker thread and
 * reports the results to a GooglePayCallback on the main thread. Callers use startRequest, or
 * startWithPurchase after a completed purchase. These store the callback and purchase in static
 * fields and queue an Intent that carries a RequestType and a GooglePayInfo. onHandleIntent posts
 * a signed form to the gwallet endpoint for CREATE_ORDER, or to the check endpoint for
 * CHECK_AND_DELIVERY, whose reply handleCheckResult turns into an onPurchaseResult call. The
 * static fields are shared by all queued requests and cleared in onDestroy, so a request uses
 * whatever the latest start call stored.
 */
package com.lanvevex.paysdk.wallet;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.tracking.FacebookTracker;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GooglePayService extends IntentService {
    /**
     * Set by startRequest and read by each queued request, so the last caller wins; onDestroy
     * resets it to null.
     */
    static GooglePayCallback orderListener;
    /**
     * Set only by startWithPurchase and passed back unchanged in every onPurchaseResult call; a
     * request started through startRequest alone sees whatever value is still held.
     */
    static com.android.vending.billing.Purchase purchase;

    public GooglePayService() {
        super("GooglePayService");
    }

    /**
     * Builds the fields both request types share, in the order push_uid, gamePkg, gameVc, cpid,
     * gameid, channel, token, psw. Callers append their own fields to the returned list, so it
     * must stay mutable. fpValue is the signature the caller already computed over the same
     * device, package and manifest values read here.
     */
    private List buildCommonParams(final FingerInfo fingerInfo, final String gamePkgName, final String gameVersionCode, final String fpToken, final String fpValue) {
        List<BasicNameValuePair> localParameters = new ArrayList<BasicNameValuePair>();

        String uid = fingerInfo.getUid(this);

        final String push_uid = uid;
        localParameters.add(new BasicNameValuePair("push_uid", push_uid));

        localParameters.add(new BasicNameValuePair("gamePkg", gamePkgName)); //APK PakageName real data
        localParameters.add(new BasicNameValuePair("gameVc", gameVersionCode)); //APK VersionCode real data

        final String cpid = ManifestMetaConfig.getInstance(this).getCpIdRaw();
        final String gameid = ManifestMetaConfig.getInstance(this).getGameIdRaw();
        final String channel = ManifestMetaConfig.getInstance(this).refreshChannelId(this);

        localParameters.add(new BasicNameValuePair("cpid", cpid));
        localParameters.add(new BasicNameValuePair("gameid", gameid));
        localParameters.add(new BasicNameValuePair("channel", channel));
        localParameters.add(new BasicNameValuePair("token", fpToken));
        localParameters.add(new BasicNameValuePair("psw", fpValue));
        return localParameters;
    }

    /**
     * Rejects a null callback before anything is queued, because onHandleIntent depends on the
     * static listener. The enum travels as a Serializable extra and payInfo as a Parcelable, and
     * onHandleIntent reads both back under the same keys.
     */
    public static void startRequest(Context context, GooglePayInfo payInfo, GooglePayCallback listener, RequestType requestType) {
        if (listener == null) {
            throw new IllegalStateException("OnGamiOrderListener can't be null.");
        }
        orderListener = listener;

        Intent intent = new Intent(context, GooglePayService.class);
        intent.putExtra("RequestType", requestType);
        intent.putExtra("payInfo", payInfo);

        context.startService(intent);
    }

    /**
     * Copies the purchase's order id into payInfo's serverId and its token into uid;
     * CHECK_AND_DELIVERY reads those two getters back as gwOrderId and gwResultToken. A null
     * purchase throws a NullPointerException here, before any Intent is sent.
     */
    public static void startWithPurchase(Context context, GooglePayInfo payInfo, GooglePayCallback listener, RequestType requestType, com.android.vending.billing.Purchase purchase) {
        GooglePayService.purchase = purchase;
        payInfo.setServerId(GooglePayService.purchase.getOrderId());
        payInfo.setUid(GooglePayService.purchase.getToken());

        GooglePayService.startRequest(context, payInfo, listener, requestType);
    }

    // statusCode keeps the caller's value unless the server reports success (3) or code 1000 (4)
    private boolean handleCheckResult(int statusCode, String result, String gwOrderId, GooglePayInfo info) {
        // Each path makes one onPurchaseResult call and returns true. Example: the caller passes
        // 5, and a reply that fails to parse or carries an unlisted code keeps 5, so a non-null
        // gwOrderId yields "Error statusCode 5". payload stays null unless a success reply carries
        // data.cporderid.
        String payload = null;
        try {
            JSONObject localJSONObject = new JSONObject(result);
            if (localJSONObject.has("state")) {
                JSONObject localStateJSONObject = localJSONObject.getJSONObject("state");
                if (localStateJSONObject.has("code")) {
                    // equals(0) compares against a boxed Integer, so these branches match only
                    // when org.json stored the code as an Integer; a code sent as a string falls
                    // through to the status check below with the caller's value.
                    if (localStateJSONObject.get("code").equals(0)) {
                        statusCode = 3;
                        if (localJSONObject.has("data")) {
                            JSONObject localPayJSONObject = localJSONObject.getJSONObject("data");
                            if (localPayJSONObject.has("cporderid")) {
                                payload = localPayJSONObject.getString("cporderid");
                            }
                            // The price goes to FacebookTracker. With money type UCNT it is
                            // divided by 100 and sent as USD, so "499" becomes 4.99 USD. TWD is
                            // passed through as TWD, and any other money type is sent as CNY. A
                            // price that fails to parse is only printed, and the success result
                            // below is still delivered.
                            if (localPayJSONObject.has("price")) {
                                String logprice = localPayJSONObject.getString("price");
                                try {
                                    LogUtil.i("AppsFlyerLib, order_completed BEFORE, price=" + logprice);
                                    String moneyType = GamiConfig.getMoneyType(this);
                                    if (moneyType.equals("UCNT")) {
                                        double p = Double.parseDouble(logprice)/100;
                                        Log.e("djtest", "set to fb-price:"+p+"-USD");
                                        FacebookTracker.logPurchase2(this, p, "USD");
                                    } else if(moneyType.equals("TWD")) {
                                        FacebookTracker.logPurchase2(this, Double.parseDouble(logprice), "TWD");
                                    } else {
                                        FacebookTracker.logPurchase2(this, Double.parseDouble(logprice), "CNY");
                                    }

                                    LogUtil.i("AppsFlyerLib, order_completed AFTER, price=" + logprice);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                LogUtil.i("server return no price");
                            }
                        } else {
                            LogUtil.i("server return no data");
                        }
                    } else if (localStateJSONObject.get("code").equals(1000)) {
                        statusCode = 4;
                    } else if (localStateJSONObject.get("code").equals(1007) && gwOrderId != null) {
                        orderListener.onPurchaseResult(false, purchase, info, "CPAY_NOT_FOUND ERROR with not null gp_order_id");
                        return true;
                    }
                } else {
                    LogUtil.i("CheckPayResultService: return code not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing gateway order id overrides even a success code, so a positive result needs
        // both status 3 and a gwOrderId; on success the parsed cporderid, or null, is stored as
        // the payload before the callback.
        if (gwOrderId != null) {
            LogUtil.d("GooglePayService, check result: " + statusCode);

            if (3 == statusCode) {
                info.setPayload(payload);
                orderListener.onPurchaseResult(true, purchase, info, null);
            } else {
                orderListener.onPurchaseResult(false, purchase, info, "Error statusCode " + statusCode);
            }
        } else {
            orderListener.onPurchaseResult(false, purchase, info, "no google wallet order id");
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Clears the shared static state when the service stops; a later start call must set the
        // listener again before its request is handled.
        orderListener = null;
        purchase = null;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Catches a request whose listener was never set or was cleared by onDestroy; the
        // exception is thrown on the worker thread before the Intent is read.
        if (orderListener == null) {
            throw new IllegalStateException("OnGamiOrderListener can't be null.");
        }

        final GooglePayInfo payInfo = intent.getParcelableExtra("payInfo");
        // The RequestType extra must be present, because switching on a null enum throws a
        // NullPointerException.
        RequestType requestType = (RequestType) intent.getSerializableExtra("RequestType");

        switch (requestType) {
            case CREATE_ORDER:
                List headers = RequestHeaders.INSTANCE.getHeaders();

                // The GooglePayInfo getters are read into differently named locals. cpOrderId is
                // sent as cporderid, productId as serverid, openId as rolename, gameState as
                // rolelevel, listenQQ as priceFixed, userName as ext, productInfo as itemid, and
                // fpToken as token.
                String fpToken = payInfo.getCpOrderId();
                String cpOrderId = payInfo.getPayload();
                String uId = payInfo.getUid();
                String productId = payInfo.getServerId();
                String serverName = payInfo.getServerName();
                String openId = payInfo.getRoleName();
                String userName = payInfo.getExt();
                String productName = payInfo.getProductName();
                String productInfo = payInfo.getNotifyUrl();
                int price = payInfo.getPrice();
                int gameState = payInfo.getLevel();
                boolean listenQQ = payInfo.getPriceFixed();

                FingerInfo fingerInfo = FingerInfo.getFinger(this);

                final String gamePkgName = this.getPackageName();
                final String gameVersionCode = Integer.toString(PackageUtil.getInstalledPackageInfo(this, gamePkgName).versionCode);

                // The signature covers the common values followed by the order fields in the same
                // order they are appended below, and ends with the exnet flag; changing any input
                // or its order changes psw.
                String fpValue = PayFlow.md5Sign(fingerInfo.getUid(this), gamePkgName, gameVersionCode, ManifestMetaConfig.getInstance(this).getCpIdRaw(), ManifestMetaConfig.getInstance(this).getGameIdRaw(), ManifestMetaConfig.getInstance(this).refreshChannelId(this), cpOrderId, uId, productId, serverName, openId, String.valueOf(gameState), String.valueOf(price), String.valueOf(listenQQ), userName, productName, productInfo, ManifestMetaConfig.getInstance(this).getExNet().toString());

                List tempParameter = buildCommonParams(fingerInfo, gamePkgName, gameVersionCode, fpToken, fpValue);

                tempParameter.add(new BasicNameValuePair("cporderid", cpOrderId));
                tempParameter.add(new BasicNameValuePair("uid", uId));
                tempParameter.add(new BasicNameValuePair("serverid", productId));
                tempParameter.add(new BasicNameValuePair("servername", serverName));
                tempParameter.add(new BasicNameValuePair("rolename", openId));
                tempParameter.add(new BasicNameValuePair("rolelevel", String.valueOf(gameState)));
                tempParameter.add(new BasicNameValuePair("price", String.valueOf(price)));
                tempParameter.add(new BasicNameValuePair("priceFixed", String.valueOf(listenQQ)));
                tempParameter.add(new BasicNameValuePair("ext", userName));
                tempParameter.add(new BasicNameValuePair("productName", productName));
                tempParameter.add(new BasicNameValuePair("itemid", productInfo));

                // Runs synchronously on the worker thread with retry and cache turned off, so each
                // create request is posted once.
                final String result = HttpRequestBuilder.create(this, "https://mpay.paycenter.example/payapi/gwallet", tempParameter, headers).setRetry(false).setCache(false).execute();

                // The reply is parsed on the main thread and reported through onConsumeResult,
                // which succeeds only when state.code is 0. A state without code leaves dataCode
                // at -1 and gives "[error=2007,code=-1]". A reply without state gives 2003, and
                // one that fails to parse gives 2002.
                ThreadUtil.runOnMainThread(new Runnable() {
                    public final void run() {
                        int dataCode = -1;
                        JSONObject resultJo = null;
                        try {
                            resultJo = new JSONObject(result);
                            if (resultJo.has("state")) {
                                JSONObject stateJo = resultJo.getJSONObject("state");
                                if (stateJo.has("code")) {
                                    dataCode = stateJo.getInt("code");
                                }
                                if (dataCode != 0) {
                                    orderListener.onConsumeResult(false, payInfo, "[error=2007,code=" + dataCode + "]");
                                    LogUtil.d("GooglePayService.alertCreateOrderError.2");
                                    LogUtil.d("GooglePayService.alertCreateOrderError.3");
                                } else {
                                    orderListener.onConsumeResult(true, payInfo, null);
                                }
                            } else {
                                orderListener.onConsumeResult(false, payInfo, "[error=2003]");
                                LogUtil.d("GooglePayService.alertCreateOrderError.2");
                                LogUtil.d("GooglePayService.alertCreateOrderError.3");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            orderListener.onConsumeResult(false, payInfo, "[error=2002]");
                            LogUtil.d("GooglePayService.alertCreateOrderError.2");
                            LogUtil.d("GooglePayService.alertCreateOrderError.3");
                        }
                    }
                });

                break;
            case CHECK_AND_DELIVERY:
                // Here the same getters hold other values: serverId is the gateway order id and
                // uid is the result token, as set by startWithPurchase. The uid sent to the server
                // comes from the current account's game uid.
                final String fpToken1 = payInfo.getCpOrderId();
                final String cporderId = payInfo.getPayload();
                final String gwOrderId = payInfo.getServerId();
                final String gwResultToken = payInfo.getUid();
                final String uid = GamiAccountManager.getInstance(this).getCurrentAccount().getGameUid();


                List headers1 = RequestHeaders.INSTANCE.getHeaders();
                FingerInfo fingerInfo1 = FingerInfo.getFinger(this);
                final String gamePkgName1 = this.getPackageName();
                final String gameVersionCode1 = Integer.toString(PackageUtil.getInstalledPackageInfo(this, gamePkgName1).versionCode);

                // This signature ends with the literal true to match the json=true field appended
                // below. It signs the product id, gateway order id, wallet package and token even
                // when gwOrderId is null and those fields are not sent.
                String fpValue1 = PayFlow.md5Sign(fingerInfo1.getUid(this), gamePkgName1, gameVersionCode1, ManifestMetaConfig.getInstance(this).getCpIdRaw(), ManifestMetaConfig.getInstance(this).getGameIdRaw(), ManifestMetaConfig.getInstance(this).refreshChannelId(this), cporderId, uid, payInfo.getProductId(), gwOrderId, payInfo.getWalletPackage(), gwResultToken, String.valueOf(true));

                List tempParameter1 = buildCommonParams(fingerInfo1, gamePkgName1, gameVersionCode1, fpToken1, fpValue1);
                // The wallet fields are sent only with a gateway order id. Without one the server
                // is still queried, and handleCheckResult, when it runs, reports "no google wallet
                // order id".
                if (gwOrderId != null) {
                    String pkgName = payInfo.getWalletPackage();

                    if (!TextUtils.isEmpty(pkgName)) {
                        tempParameter1.add(new BasicNameValuePair("walletpn", pkgName));
                    }

                    tempParameter1.add(new BasicNameValuePair("gw_product_id", payInfo.getProductId()));
                    tempParameter1.add(new BasicNameValuePair("gw_order_id", gwOrderId));
                    tempParameter1.add(new BasicNameValuePair("gw_result_token", gwResultToken));
                }

                tempParameter1.add(new BasicNameValuePair("json", "true"));
                tempParameter1.add(new BasicNameValuePair("uid", uid));
                tempParameter1.add(new BasicNameValuePair("cporderid", cporderId));

                try {
                    LogUtil.d("AppsflyerService.onHandleIntent 41");

                    // A network error thrown here lands in the outer catch and becomes a "failed
                    // with connect to pay center" result; that path checks for a null listener
                    // because onDestroy may have cleared it.
                    final String result1 = HttpRequestBuilder.create(this, "https://mpay.paycenter.example/payapi/corp/check_goolgepay_result.do", tempParameter1, headers1).setRetry(false).setCache(false).execute();

                    LogUtil.i("checkPayResultResult, " + result1);
                    ThreadUtil.runOnMainThread(new Runnable() {
                        public final void run() {
                            try {
                                // The reply reaches handleCheckResult only when getExNet() is
                                // true, starting from status 5; any exception thrown there becomes
                                // an "unknown error" result.
                                if (ManifestMetaConfig.getInstance(GooglePayService.this).getExNet()) {
                                    handleCheckResult(5, result1, gwOrderId, payInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                orderListener.onPurchaseResult(false, purchase, payInfo, "unknown error");
                            }
                        }
                    });
                } catch (Exception e) {
                    if (orderListener != null) {
                        orderListener.onPurchaseResult(false, purchase, payInfo, "failed with connect to pay center");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sent as a Serializable Intent extra. CREATE_ORDER posts order fields to the gwallet
     * endpoint, and CHECK_AND_DELIVERY asks the check endpoint about a completed purchase.
     */
    public static enum RequestType {
        CREATE_ORDER, CHECK_AND_DELIVERY;
    }
}
