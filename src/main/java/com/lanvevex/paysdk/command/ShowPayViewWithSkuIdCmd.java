/*
 * Starts a payment for a given SKU id, on the main thread, once PayFlow.paying is true. Params are
 * positional: [0] a GamiPayInfo, [1] the SKU id string, [2] the order listener. The listener is
 * stored before the login check. A saved account in the logged-in state sends the order fields,
 * the SKU, the game uid and the session token to PayFlow.showPayView. Otherwise notifyOrder
 * reports the order id with code 5 and a localized message.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.interfaces.OrderCallbackListener;
import com.lanvevex.paysdk.model.GamiPayInfo;

public class ShowPayViewWithSkuIdCmd extends ICommand {

    @Override
    public Object returnValue(String key, Object... args) {
        return null;
    }

    @Override
    public void invoke(final InvokeParam param) {
        // Re-posts with the same param and returns, so the checks below run only on the main
        // thread.
        if (!ThreadUtil.isOnMainThread()) {
            LogUtil.e("gami, showPayView required run on mainThread");
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    invoke(param);
                }
            });
            return;
        }
        // While PayFlow.paying is false, only a toast is shown and no listener is stored.
        if (!PayFlow.paying) {
            Toast.makeText(param.getContext(), ResourceUtil.getString2(param.getContext(), "gamiplay_init_fail_with_pay", ""), Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.d("ShowPayViewCmd.invoke 1");
        GamiPayInfo mGamiPayInfo = (GamiPayInfo) param.getParams()[0];
        // The SKU takes params[1], so the order listener sits at params[2], one position later
        // than in the command without a SKU.
        String skuid = (String) param.getParams()[1];
        OrderCallbackListener orderListener = (OrderCallbackListener) param.getParams()[2];
        SdkCallbackManager.setOrderListener(orderListener);
        AccountInfo currentAccount = GamiAccountManager.getInstance(param.getContext()).getCurrentAccount();
        LogUtil.d("ShowPayViewCmd.invoke 2");
        // Needs both a saved account and the logged-in flag; either one alone leads to the failure
        // branch.
        if (currentAccount != null && SdkCallbackManager.isLoggedIn()) {// 已经登陆成功
            LogUtil.d("ShowPayViewCmd.invoke 3");
            String gameuid = currentAccount.getGameUid();
            String token = currentAccount.getSessionToken();
            Log.e("t-" + param.getContext().getPackageName(), "p-with-skuid:" + skuid + "-p:" + mGamiPayInfo.getPrice());

            // The SKU is passed just before the token, the position where the command without a
            // SKU passes null.
            PayFlow.showPayView(param.getContext(), gameuid, mGamiPayInfo.getServerid(), mGamiPayInfo.getServername(), mGamiPayInfo.getRolename(),
                    mGamiPayInfo.getRolelevel(), mGamiPayInfo.getPrice(), mGamiPayInfo.isPriceFixed(), mGamiPayInfo.getExt(), mGamiPayInfo.getCporderid(),
                    mGamiPayInfo.getProductName(), skuid, token);
            LogUtil.d("ShowPayViewCmd.invoke 4");


        } else {
            LogUtil.d("ShowPayViewCmd.invoke 21");
            Context context = param.getContext();
            // The failure is reported under the caller's order id from the pay info, with code 5.
            SdkCallbackManager.notifyOrder(mGamiPayInfo.getCporderid(), 5, ResourceUtil.getString2(context, "gamiplay_get_user_message_failed", ""));
        }
    }
}
