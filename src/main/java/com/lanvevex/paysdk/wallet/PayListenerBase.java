/*
 * Turns Google Play purchase events into stored payment records and game notifications.
 * onPaySuccess saves or refreshes a record keyed by pay type and schedules the server check.
 * onPayFailed and onServerError notify the order with codes 4 and 10. onConsumeFinish removes the
 * finished record, sends the given code, then restarts the next record that already holds an order
 * id. Notifications go out on the main thread only when the manifest's ExNet flag is set.
 */
package com.lanvevex.paysdk.wallet;

import android.content.Context;

import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.CheckPayResultService;
import com.lanvevex.paysdk.appstate.PaymentRecordRepository;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.session.LoginSession;

import java.util.List;

public class PayListenerBase {
    public static String defaultOrderId = "";
    public static String defaultSku = "";
    String lastMessage = "";
    int payState = -1;
    int retryCount = 0;
    private Context context;
    private String appId;

    /**
     * appId is the id used to restart pending records in onConsumeFinish.
     */
    protected PayListenerBase(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * Lets setup code start the inventory check, which runs on GooglePayFlow's static instance.
     */
    protected static void checkAndConsume() {
        GooglePayFlow.checkAndConsumeOnInit();
    }

    public final void onConsumeFinish(final String orderId, int recordId, final int code, final String message) {
        // The record is removed first, so the restart scan below cannot pick it up again.
        PaymentRecordRepository.INSTANCE.removeRecord(recordId);
        if (ManifestMetaConfig.getInstance(context).getExNet()) {
            LogUtil.d("IAPListener.consumeFinish.1");
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SdkCallbackManager.notifyOrder(orderId, code, message);
                }
            });
            LogUtil.d("IAPListener.consumeFinish.2");
        } else {
            LogUtil.d("IAPListener.consumeFinish.3");
            // Without ExNet an empty task is posted, and the game is not notified.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            LogUtil.d("IAPListener.consumeFinish.4");
        }
        LogUtil.d("IAPListener.consumeFinish.5");
        // The restart scan is posted to the current thread's looper, so it runs after this
        // callback returns.
        ThreadUtil.postToCurrentLooper(new Runnable() {
            public void run() {
                List<LoginSession> records = PaymentRecordRepository.INSTANCE.getRecords();
                if (records == null) {
                    return;
                }
                // resume only the first record that already has an order id
                for (LoginSession record : records) {
                    if (record.getSessionToken() == null) {
                        continue;
                    }
                    // The stored fields map back to order parameters the way onPaySuccess saved
                    // them. Login name is userId, phone is gameId, real name is serverId and
                    // address is roleId. OAuth token is extraData, state is amount, account type
                    // is payType and verified is debugMode. Extra is notifyUrl, remark is sign and
                    // signature is requestSkuId.
                    GooglePayActivityOld.startOrder(context, record.getLoginName(), record.getPhone(),
                            record.getRealName(), record.getAddress(), record.getOauthToken(), record.getState(),
                            record.getAccountType(), record.isVerified(), record.getExtra(), record.getRemark(),
                            record.getSignature(), appId);
                    break;
                }
            }
        });
        LogUtil.d("IAPListener.consumeFinish.6");
    }

    public final void onPayFailed(final String orderId, int recordId, final String message) {
        LogUtil.d("IAPListener.payFailed.1");
        LoginSession record = PaymentRecordRepository.INSTANCE.findRecord(recordId);
        // Only a record without an order id is dropped. A record that already holds an order id
        // from onPaySuccess is kept, so it can still be checked and restarted.
        if (record != null && record.getSessionToken() == null) {
            PaymentRecordRepository.INSTANCE.removeRecord(recordId);
        }

        if (ManifestMetaConfig.getInstance(context).getExNet()) {
            LogUtil.d("IAPListener.payFailed.2");
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SdkCallbackManager.notifyOrder(orderId, 4, message);
                }
            });
            LogUtil.d("IAPListener.payFailed.3");
        } else {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        LogUtil.d("IAPListener.payFailed.4");
    }

    public final void onServerError(final String orderId, final String message) {
        if (ManifestMetaConfig.getInstance(context).getExNet()) {
            LogUtil.d("IAPListener.serverHandleError.1");
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SdkCallbackManager.notifyOrder(orderId, 10, message);
                }
            });
            LogUtil.d("IAPListener.serverHandleError.2");
        } else {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        LogUtil.d("IAPListener.serverHandleError.3");
    }

    public final void onPaySuccess(String userId, String gameId, String serverId,
                                    String roleId, String extraData, int amount,
                                    int payType, boolean debugMode, String notifyUrl, String sign,
                                    String requestSkuId, String appId2, String orderId, String token) {
        // Records are looked up by payType, so a later success with the same pay type reuses the
        // record. For example, a second success for payType 3 keeps the first call's game, server
        // and amount fields and replaces only the order id, token and last sync time.
        LoginSession record = PaymentRecordRepository.INSTANCE.findRecord(payType);
        if (record == null) {
            record = new LoginSession();
            record.setLoginTime(System.currentTimeMillis());
            record.setLoginName(userId);
            record.setLastSync(record.getLoginTime());
            record.setSessionToken(orderId);
            record.setNickname(token);
            record.setAccountType(payType);
            record.setPhone(gameId);
            record.setRealName(serverId);
            record.setAddress(roleId);
            record.setOauthToken(extraData);
            record.setState(amount);
            record.setVerified(debugMode);
            record.setExtra(notifyUrl);
            record.setRemark(sign);
            record.setSignature(requestSkuId);
            PaymentRecordRepository.INSTANCE.addRecord(record);
        } else {
            record.setLastSync(System.currentTimeMillis());
            record.setSessionToken(orderId);
            record.setNickname(token);
            PaymentRecordRepository.INSTANCE.updateRecord(record);
        }

        // The check is built from the stored record, so for a reused record the older order fields
        // go out with the new order id and token. appId2 comes from this call, not from the stored
        // appId.
        CheckPayResultService.scheduleCheck(context, record.getLoginName(), record.getPhone(),
                record.getRealName(), record.getAddress(), record.getOauthToken(), record.getState(),
                record.getAccountType(), record.isVerified(), record.getExtra(), record.getRemark(),
                record.getSignature(), appId2, record.getSessionToken(), record.getNickname());
    }
}
