/*
 * Drives one Google Play in-app purchase through IabHelper. The order's parameters and a single
 * flow instance live in static fields that every callback reads. init resolves the product id,
 * replaces any previous instance and starts billing setup. When setup succeeds,
 * checkAndConsumeOnInit looks for an unconsumed purchase of that product and forwards it to
 * onPaySuccess; otherwise launchPurchaseFlow has to be called to buy it. After the server step,
 * consumeProductItem consumes the purchase and reports through onConsumeFinish. Terminal paths
 * finish the hosting activity and call release, after which init must run again because the other
 * static methods dereference instance.
 */
package com.lanvevex.paysdk.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.session.ExtraInfo;

import java.util.List;

public final class GooglePayFlow extends PayListenerBase {
    static String TAG = "GooglePayListener";
    /**
     * The single live flow. It is null before init and after release, and each init call replaces
     * it.
     */
    static GooglePayFlow instance = null;

    IabHelper billingHelper;
    private static ProgressDialog progressDialog = null;
    /**
     * The context handed to init. launchPurchaseFlow casts it to Activity, so it must be one for
     * purchases, and finishActivity closes it.
     */
    private static Context activityContext = null;
    /**
     * Order parameters from the latest init call. The callbacks read them when calling
     * onPaySuccess and onPayFailed.
     */
    static String requestSkuId;
    static String productId;
    static String userId;
    static String gameId;
    static String serverId;
    static String roleId;
    static String extraData;
    static int amount;
    static int payType;
    static boolean debugMode;
    static String notifyUrl;
    static String sign;
    static String appId2;

    /**
     * Stores the context both in the base class and in activityContext. appId2 must already be set
     * here, and init sets it before calling this constructor.
     */
    private GooglePayFlow(Context context) {
        super(context, appId2);
        activityContext = context;
    }

    /**
     * Runs after billing setup. If productId is still owned, that purchase was never consumed, so
     * instead of buying again it goes to onPaySuccess, which records it and schedules the server
     * check.
     */
    public static void checkAndConsumeOnInit() {
        GooglePayActivityOld.showProgress();
        instance.billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // On query failure the failure is reported with userId and payType, and the
                // activity closes. release then runs in finally, even if reporting throws.
                if (result.isFailure()) {
                    try {
                        GooglePayActivityOld.dismissProgress();
                        instance.onPayFailed(userId, payType, "query inventory failed " + result.getResponse() + "; " + result.getMessage());
                        GooglePayFlow.finishActivity();
                    }
                    finally {
                        GooglePayFlow.release();
                    }
                    return;
                }
                final boolean purchased = inv.hasPurchase(productId);
                LogUtil.d(TAG + ", checkAndConsumeProductItemOnInited:onQueryInventoryFinished, purchased=" + purchased);
                if (purchased) {
                    final Purchase purchase = inv.getPurchase(productId);
                    LogUtil.d(TAG + ", purchase: orderId:" + purchase.getOrderId() + ", token:" + purchase.getToken());
                    instance.onPaySuccess(userId, gameId, serverId, roleId, extraData, amount, payType, debugMode,
                            notifyUrl, sign, requestSkuId, appId2, purchase.getOrderId(), purchase.getToken());
                } else {
                    GooglePayActivityOld.dismissProgress();
                    LogUtil.d(TAG + ", checkAndConsumeProductItemOnInited:doPurchase");
                }
            }
        });
    }

    public static void init(Context context, final String aUserId, final String aGameId, final String aServerId,
                            final String aRoleId, final String aExtraData, final int aAmount, final int aPayType,
                            final boolean aDebugMode, final String aNotifyUrl, String aSign, String aRequestSkuId,
                            final String aAppId2) {
        // productId is reset first, so a value left from an earlier order cannot carry over when
        // no price item matches.
        productId = null;
        // 确定 skuid
        if (!StringUtil.isBlank(aRequestSkuId)) {
            // 尝试找到与 skuid 对应的 productid
            List<ExtraInfo> itemList = PriceListLoader.buildPriceItems(context, GamiConfig.getGwItemList(context));
            if (!itemList.isEmpty()) {
                // The first price item whose title equals the requested sku id wins, and its
                // content becomes the product id.
                for (ExtraInfo item : itemList) {
                    if (item.getTitle().equals(aRequestSkuId)) {
                        productId = item.getContent();
                        break;
                    }
                }
            }
        }
        // A blank request sku id always takes this path. For example, a prefix of "item_" with
        // payType 3 gives productId "item_3".
        if (StringUtil.isBlank(productId)) {
            // skuid 未找到, 则使用 productId = gw_product_prefix + payType
            productId = (GamiConfig.getGwProductPrefix(context) + aPayType);
        }
        // Every parameter is copied into static fields before the new instance is built, because
        // the constructor reads appId2.
        userId = aUserId;
        gameId = aGameId;
        serverId = aServerId;
        roleId = aRoleId;
        extraData = aExtraData;
        payType = aPayType;
        amount = aAmount;
        debugMode = aDebugMode;
        notifyUrl = aNotifyUrl;
        sign = aSign;
        requestSkuId = aRequestSkuId;
        appId2 = aAppId2;

        // A previous flow's helper is disposed and its instance dropped. Any exception here is
        // printed, and creation of the new flow continues.
        if (instance != null) {
            try {
                instance.billingHelper.dispose();
                instance.billingHelper = null;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                instance = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        instance = new GooglePayFlow(context);
        instance.billingHelper = new IabHelper(context, GamiConfig.getGwPublickey(context));
        // enable debug logging (for a production application, you should set this to false).
        instance.billingHelper.enableDebugLogging(true);

        GooglePayActivityOld.showProgress();
        // Setup is asynchronous. The progress shown above stays up until a later callback
        // dismisses it.
        instance.billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                LogUtil.d(TAG + ", Setup finished.");
                // On setup failure an error dialog is shown and nothing else runs; its OK button
                // finishes the activity.
                if (result.isFailure()) {
                    instance.showErrorDialog("Problem setting up in-app billing: " + result);
                    return;
                }
                // The helper is null if release ran before setup completed, and then the inventory
                // check is skipped.
                if (instance.billingHelper != null) {
                    checkAndConsume();
                }
            }
        });
    }

    /**
     * Called after the server step for an order. It re-queries the inventory and consumes
     * productId if it is still owned. It then calls onConsumeFinish with orderId, recordId, code
     * and message, whether or not anything was consumed.
     */
    public static void consumeProductItem(final String orderId, final int recordId, String productInfo, final int code, final String message) {
        instance.billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // A failed query is reported as a payment failure for this orderId and recordId;
                // then the activity closes and release runs.
                if (result.isFailure()) {
                    try {
                        GooglePayActivityOld.dismissProgress();
                        instance.onPayFailed(orderId, recordId, "query inventory failed " + result.getResponse() + "; " + result.getMessage());
                        GooglePayFlow.finishActivity();
                    }
                    finally {
                        GooglePayFlow.release();
                    }
                    return;
                }
                // lets check that we have the purchase or not
                final boolean purchased = inv.hasPurchase(productId);
                LogUtil.d(TAG + ",consumeProductItem:onQueryInventoryFinished, purchased=" + purchased);
                if (purchased) {
                    Purchase purchase = inv.getPurchase(productId);
                    // onConsumeFinish runs whether the consume succeeded or not; the consume
                    // result is only logged.
                    instance.billingHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            try {
                                LogUtil.d(TAG + ", consumeProductItem:onConsumeFinished" + result.toString());
                                GooglePayActivityOld.dismissProgress();
                                instance.onConsumeFinish(orderId, recordId, code, message);
                                finishActivity();
                            }
                            finally {
                                GooglePayFlow.release();
                            }
                        }
                    });
                } else {
                    // With nothing owned there is nothing to consume, so the order is completed
                    // the same way.
                    try {
                        GooglePayActivityOld.dismissProgress();
                        instance.onConsumeFinish(orderId, recordId, code, message);
                        GooglePayFlow.finishActivity();
                    }
                    finally {
                        GooglePayFlow.release();
                    }
                }
            }
        });
    }

    /**
     * The hosting activity must forward its onActivityResult here, so IabHelper can match request
     * code 10001 and call the purchase listener. Returns whether the helper handled the result.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return instance.billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public static void launchPurchaseFlow() {
        // The Activity cast requires the init context to be an Activity. userId is passed to
        // IabHelper as the developer payload.
        instance.billingHelper.launchPurchaseFlow((Activity) activityContext, productId, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                LogUtil.d(TAG + ", Purchase finished: " + result + ", purchase: " + purchase);
                // A null helper means release already ran, so the late result is ignored.
                if (instance.billingHelper == null) {
                    return;
                }
                // A failed purchase is reported as "paid failed" with userId and payType, and the
                // flow ends.
                if (result.isFailure()) {
                    try {
                        instance.onPayFailed(userId, payType, "paid failed");
                        finishActivity();
                    }
                    finally {
                        GooglePayFlow.release();
                    }
                    return;
                }
                LogUtil.d(TAG + ", Purchase successful.");

                // On success the flow stays alive. The progress is shown again, and onPaySuccess
                // stores the order id and token and schedules the server check; release is left to
                // consumeProductItem.
                GooglePayActivityOld.showProgress();
                instance.onPaySuccess(userId, gameId, serverId, roleId, extraData, amount, payType, debugMode,
                        notifyUrl, sign, requestSkuId, appId2, purchase.getOrderId(), purchase.getToken());
            }
        }, userId);
    }

    /**
     * Reports a server error for userId, which the base class sends as code 10. It then closes the
     * activity and releases the flow.
     */
    public static void handleReopenError() {
        try {
            GooglePayActivityOld.dismissProgress();
            instance.onServerError(userId, "Please reopen the payment page and try again");
            finishActivity();
        } finally {
            GooglePayFlow.release();
        }
    }

    /**
     * Finishes only when the stored context is an Activity. Any Throwable from finish is printed
     * and not rethrown, so the callers' finally blocks still release.
     */
    static void finishActivity() {
        try {
            if (activityContext instanceof Activity) {
                ((Activity) activityContext).finish();
            }
        }
        catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * The null checks let this run more than once. Afterwards instance is null, so a new init is
     * needed before the other static methods.
     */
    static void release() {
        if (instance != null) {
            if (instance.billingHelper != null) {
                instance.billingHelper.dispose();
                instance.billingHelper = null;
            }
            instance = null;
        }
        GooglePayActivityOld.dismissProgress();
        progressDialog = null;
    }

    /**
     * Logs the message, then shows it in an alert whose OK button hides the progress and finishes
     * the activity.
     */
    final void showErrorDialog(String msg) {
        LogUtil.e(TAG + ", **** TrivialDrive Error: " + msg);
        String str = "Error: " + msg;
        AlertDialog.Builder bld = new AlertDialog.Builder(activityContext);
        bld.setMessage(str);
        bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                GooglePayActivityOld.dismissProgress();
                GooglePayFlow.finishActivity();
            }
        });
        LogUtil.d(TAG + ", Showing alert dialog: " + str);
        bld.create().show();
    }
}
