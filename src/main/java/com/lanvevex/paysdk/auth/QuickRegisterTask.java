/*
 * Registers a new account from a password alone, with the login name taken from the server reply.
 * register hashes the password, builds a signed form and posts it through HttpTask. On a success
 * reply, the held AccountInfo receives the login name, game uid and session token from the data
 * object, is saved and made current, and the RegisterListener is notified. Failures come out as -3
 * for network, -4 for unexpected errors, or the server's own code.
 */
package com.lanvevex.paysdk.auth;

import android.content.Context;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.util.LocalJpStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class QuickRegisterTask {

    private String password;

    private RegisterListener listener;

    private Context context;

    private AccountInfo account;

    public QuickRegisterTask(Context context, String password, RegisterListener listener) {
        this.context = context;
        this.password = password;
        this.listener = listener;
        // The login name starts empty and is filled in from the reply's loginname on success.
        this.account = new AccountInfo("", password);
    }

    public final void register() {
        // 加密密码
        String hashPassword = LocalJpStore.hashKey(this.password);

        final List params = new ArrayList();
        params.add(new BasicNameValuePair("psw", hashPassword));
        params.add(new BasicNameValuePair("cpid", ManifestMetaConfig.getInstance(context).getCpIdRaw()));
        params.add(new BasicNameValuePair("gameid", ManifestMetaConfig.getInstance(context).getGameIdRaw()));
        params.add(new BasicNameValuePair("channelid", ManifestMetaConfig.getInstance(context).refreshChannelId(context)));
        // The sign order differs from the field order: channel, cpid, gameid, then the hashed
        // password; channel "5", cpid "12" and gameid "34" give "51234" followed by the hash.
        params.add(new BasicNameValuePair(
                "sign",
                PayFlow.md5Sign(String.format(
                        "%s%s%s%s",
                        ManifestMetaConfig.getInstance(context).refreshChannelId(context),
                        ManifestMetaConfig.getInstance(context).getCpIdRaw(),
                        ManifestMetaConfig.getInstance(context).getGameIdRaw(),
                        hashPassword))));

        HttpTask task = new HttpTask(context, "https://account.playhub.example/usercenter/quickreg", params,
                new HttpTask.Callback() {

            @Override
            public void onResult(int code, String content) {
                // HttpTask's -1 becomes -3 and -99 becomes -4, with register-specific messages.
                if (HttpTask.NETWORK_ERROR.equals(code)) {
                    // 网络错误
                    listener.onRegisterFailed(-3, ResourceUtil.getString2(context, "gamiplay_register_failed_network_error", ""));
                } else if (HttpTask.UNKNOWN_ERROR.equals(code)) {
                    // 异常错误
                    listener.onRegisterFailed(-4, ResourceUtil.getString2(context, "gamiplay_register_failed_unknow_error", ""));
                } else if (HttpTask.SUCCESS.equals(code)) {
                    try {
                        ApiResponse response = ApiResponse.parse(content);
                        // Code 0 is the only success; every other code, including 1010, goes to
                        // onRegisterFailed.
                        if (response.getState().getCode() == 0) {
                            // 登陆成功
                            account.setLoginName(response.getData().getString("loginname"));
                            account.setGameUid(response.getData().getString("gameuid"));
                            account.setSessionToken(response.getData().getString("sessiontoken"));
                            account.setLastLoginTime(System.currentTimeMillis());
                            // Saved and set current before the listener runs, so onRegisterSuccess
                            // sees the stored account.
                            GamiAccountManager.getInstance(context).saveAccount(context, account);
                            GamiAccountManager.getInstance(context).setCurrentAccount(account);
                            listener.onRegisterSuccess(account);
                        } else {
                            listener.onRegisterFailed(response.getState().getCode(), response.getState().getMessage());
                        }

                    } catch (Exception e) {
                        // The exception is logged and then reported as -4.
                        LogUtil.e(e);
                        listener.onRegisterFailed(-4, ResourceUtil.getString2(context, "gamiplay_register_failed_unknow_error", ""));
                    }
                }
            }

        });
        task.execute();
    }

}
