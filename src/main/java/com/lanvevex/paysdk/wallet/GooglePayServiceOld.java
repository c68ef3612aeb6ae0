/*
 * Creates a pay-center order for a Google wallet purchase from flat Intent extras and, when the
 * server confirms it, records the order and starts the purchase flow. onHandleIntent builds and
 * signs the form on the worker thread and posts it. On the main thread it validates the reply and
 * copies it into a LoginSession used as an order record. When addRecord accepts the record,
 * GooglePayFlow is launched; otherwise the record found under the same price value is handed to
 * CheckPayResultService. Every failure goes through alertCreateOrderError, which shows a toast
 * with a numbered error code and, when exNet is on, notifies SdkCallbackManager with status 5.
 */
package com.lanvevex.paysdk.wallet;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.CheckPayResultService;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.appstate.PaymentRecordRepository;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.http.request.HttpRequestBuilder;
import com.lanvevex.paysdk.session.LoginSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GooglePayServiceOld extends IntentService {
    private static String TAG = "GooglePayService";
    /**
     * Static context that alertCreateOrderError finishes when it is an Activity; it is separate
     * from the parameter and local variables of the same name.
     */
    private static Context which;

    public GooglePayServiceOld() {
        super(TAG);
    }

    /**
     * Shows the progress indicator at once, then removes it 500 ms later together with the error
     * toast. The toast text is the gamiplay_create_order_error resource string, a space and the
     * code, for example the string followed by " [error=2005]". The same text goes to
     * SdkCallbackManager.notifyOrder with status 5.
     */
    private static void alertCreateOrderError(Context which, final String cporderId, final String orderErrorMsg) {
        // Copied into a final local so the delayed Runnable can capture it. Inside the Runnable,
        // the finish() call targets the static which field, while this argument supplies the
        // resources and the toast.
        final Context which1 = which;
        LogUtil.d("GooglePayService.alertCreateOrderError.1");
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GooglePayActivityOld.showProgress();
            }
        });
        LogUtil.d("GooglePayService.alertCreateOrderError.2");
        ThreadUtil.postDelayedOnMainThread(new Runnable() {
            @Override
            public void run() {
                GooglePayActivityOld.dismissProgress();
                try {
                    if (GooglePayServiceOld.which instanceof Activity) {
                        ((Activity) GooglePayServiceOld.which).finish();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                String concreteOrderMsg = ResourceUtil.getString2(which1, "gamiplay_create_order_error", "") + " " + orderErrorMsg;
                ToastUtil.showBottomToastOnMain(concreteOrderMsg, which1);
                if (ManifestMetaConfig.getInstance(which1).getExNet()) {
                    SdkCallbackManager.notifyOrder(cporderId, 5, concreteOrderMsg);
                }
            }
        }, 500);
        LogUtil.d("GooglePayService.alertCreateOrderError.3");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.d("GooglePayService.onHandleIntent 1");
        List headers = RequestHeaders.INSTANCE.getHeaders();
        List<BasicNameValuePair> tempParameter = new ArrayList<BasicNameValuePair>();
        FingerInfo fingerInfo = FingerInfo.getFinger(this);
        String gamePkgName = this.getPackageName();
        String gameVersionCode = Integer.toString(PackageUtil.getInstalledPackageInfo(this, gamePkgName).versionCode);

        String uid = fingerInfo.getUid(this);

        tempParameter.add(new BasicNameValuePair("push_uid", uid));
        tempParameter.add(new BasicNameValuePair("gamePkg", gamePkgName)); //APK PakageName real data
        tempParameter.add(new BasicNameValuePair("gameVc", gameVersionCode)); //APK VersionCode real data

        // Missing string extras become null. The int and boolean extras default to 0 and false,
        // which are then sent and signed as "0" and "false".
        final String cporderid = intent.getStringExtra("cporderid");
        final String uid1 = intent.getStringExtra("uid");
        final String serverid = intent.getStringExtra("serverid");
        final String servername = intent.getStringExtra("servername");
        final String rolename = intent.getStringExtra("rolename");
        final int rolelevel = intent.getIntExtra("rolelevel", 0);
        final int price = intent.getIntExtra("price", 0);
        final boolean priceFixed = intent.getBooleanExtra("priceFixed", false);
        final String ext = intent.getStringExtra("ext");
        final String productName = intent.getStringExtra("productName");
        final String itemid = intent.getStringExtra("itemid");
        final String token = intent.getStringExtra("token");

        final String cpid = ManifestMetaConfig.getInstance(this).getCpIdRaw();
        final String gameid = ManifestMetaConfig.getInstance(this).getGameIdRaw();
        final String channel = ManifestMetaConfig.getInstance(this).refreshChannelId(this);

        tempParameter.add(new BasicNameValuePair("cpid", cpid));
        tempParameter.add(new BasicNameValuePair("gameid", gameid));
        tempParameter.add(new BasicNameValuePair("channel", channel));

        tempParameter.add(new BasicNameValuePair("cporderid", cporderid));
        tempParameter.add(new BasicNameValuePair("uid", uid1));
        tempParameter.add(new BasicNameValuePair("serverid", serverid));
        tempParameter.add(new BasicNameValuePair("servername", servername));
        tempParameter.add(new BasicNameValuePair("rolename", rolename));
        tempParameter.add(new BasicNameValuePair("rolelevel", String.valueOf(rolelevel)));
        tempParameter.add(new BasicNameValuePair("price", String.valueOf(price)));
        tempParameter.add(new BasicNameValuePair("priceFixed", String.valueOf(priceFixed)));
        tempParameter.add(new BasicNameValuePair("ext", ext));
        tempParameter.add(new BasicNameValuePair("productName", productName));
        tempParameter.add(new BasicNameValuePair("itemid", itemid));
        tempParameter.add(new BasicNameValuePair("token", token));
        tempParameter.add(new BasicNameValuePair("exnet", ManifestMetaConfig.getInstance(this).getExNet().toString()));

        // psw signs the device uid, package, version and manifest ids, then every order field in
        // the order it was appended, ending with exnet; token is the only appended field left out
        // of the signature.
        String fpValue = PayFlow.md5Sign(fingerInfo.getUid(this), gamePkgName, gameVersionCode, ManifestMetaConfig.getInstance(this).getCpIdRaw(), ManifestMetaConfig.getInstance(this).getGameIdRaw(), ManifestMetaConfig.getInstance(this).refreshChannelId(GooglePayServiceOld.this), cporderid, uid1, serverid, servername, rolename, String.valueOf(rolelevel), String.valueOf(price), String.valueOf(priceFixed), ext, productName, itemid, ManifestMetaConfig.getInstance(this).getExNet().toString());
        tempParameter.add(new BasicNameValuePair("psw", fpValue));
        LogUtil.d("GooglePayService.onHandleIntent 2");
        try {
            LogUtil.d("GooglePayService.onHandleIntent 21");
            // Any exception from building or sending the request is caught below as 2001; the
            // reply is only logged here and is checked on the main thread.
            final String result = HttpRequestBuilder.create(this, "https://mpay.paycenter.example/payapi/gwallet", tempParameter, headers).setRetry(false).setCache(false).execute();
            LogUtil.i("googlePayResult, " + result);

            // The service itself is the context that the Runnable passes to alertCreateOrderError
            // and CheckPayResultService.
            GooglePayServiceOld which = this;

            ThreadUtil.runOnMainThread(new Runnable() {
                public void run() {
                    // dataCode stays -1 when state carries no code. If the data checks pass, that
                    // reaches the 2007 branch as code=-1.
                    int dataCode = -1;
                    JSONObject resultJo = null;
                    try {
                        resultJo = new JSONObject(result);
                        if (resultJo.has("state")) {
                            JSONObject stateJo = resultJo.getJSONObject("state");
                            if (stateJo.has("code")) {
                                dataCode = stateJo.getInt("code");
                                System.out.println("code=" + dataCode);
                            }
                            if (resultJo.has("data")) {
                                JSONObject dataJo = resultJo.getJSONObject("data");

                                // LoginSession serves as the order record. phone holds uid,
                                // realName serverid, address servername, oauthToken rolename,
                                // state rolelevel, verified priceFixed, extra ext, remark
                                // productName and signature itemid. The server's price, cporderid
                                // and orderid go to accountType, loginName and gameUid.
                                LoginSession session = new LoginSession();
                                session.setPhone(uid1);
                                session.setRealName(serverid);
                                session.setAddress(servername);
                                session.setOauthToken(rolename);
                                session.setState(rolelevel);
                                session.setVerified(priceFixed);
                                session.setExtra(ext);
                                session.setRemark(productName);
                                session.setSignature(itemid);
                                if (dataJo.has("price")) {
                                    session.setAccountType(dataJo.getInt("price"));
                                }
                                if (dataJo.has("cporderid")) {
                                    session.setLoginName(dataJo.getString("cporderid"));
                                }
                                if (dataJo.has("orderid")) {
                                    session.setGameUid(dataJo.getString("orderid"));
                                }

                                // Checks run in this order. Incomplete data (a price not above 0,
                                // or a blank cporderid or orderid) gives 2005. A cporderid that
                                // differs from the requested one gives 2006. Only then does a
                                // non-zero code give 2007. Example: data {price:600,
                                // cporderid:"A1", orderid:"G9"} with extra cporderid "A1" and code
                                // 0 reaches addRecord.
                                if (session.getAccountType() > 0 && !StringUtil.isBlank(session.getLoginName())
                                        && !StringUtil.isBlank(session.getGameUid())) {
                                    if (!session.getLoginName().equals(cporderid)) {
                                        alertCreateOrderError(which, cporderid, "[error=2006]");
                                    } else if (dataCode != 0) {
                                        alertCreateOrderError(which, cporderid, "[error=2007,code=" + dataCode + "]");
                                    } else {
                                        // A true result from addRecord launches the purchase flow.
                                        // Otherwise the record stored under the same price value
                                        // (accountType) supplies the scheduleCheck arguments,
                                        // together with this request's token and the stored
                                        // session token and nickname.
                                        if (PaymentRecordRepository.INSTANCE.addRecord(session)) {

                                            GooglePayFlow.launchPurchaseFlow();

                                        } else {
                                            LoginSession item = PaymentRecordRepository.INSTANCE.findRecord(session.getAccountType());
                                            CheckPayResultService.scheduleCheck(which, item.getLoginName(), item.getPhone(),
                                                    item.getRealName(), item.getAddress(), item.getOauthToken(), item.getState(), item.getAccountType(),
                                                    item.isVerified(), item.getExtra(), item.getRemark(), item.getSignature(), token, item.getSessionToken(), item.getNickname());
                                        }
                                    }
                                } else {
                                    alertCreateOrderError(which, cporderid, "[error=2005]");
                                }
                            } else {
                                alertCreateOrderError(which, cporderid, "[error=2004]");
                            }
                        } else {
                            alertCreateOrderError(which, cporderid, "[error=2003]");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        alertCreateOrderError(which, cporderid, "[error=2002]");
                    }
                }
            });
            LogUtil.d("GooglePayService.onHandleIntent 3");
        } catch (Exception e) {
            e.printStackTrace();
            alertCreateOrderError(this, cporderid, "[error=2001]");
        }
    }
}
