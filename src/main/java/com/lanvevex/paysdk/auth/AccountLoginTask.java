/*
 * Logs a user in with a login name and password. login builds a signed POST form from the
 * credentials and the manifest configuration, and an HttpTask sends it off the main thread. The
 * anonymous callback maps transport outcomes and server state codes onto the LoginListener. On
 * success, the reply's game uid, session token and nickname are copied into the held AccountInfo.
 * That account is saved and made current before the listener is told.
 */
package com.lanvevex.paysdk.auth;

import android.content.Context;

import com.lanvevex.common.device.JsonUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.apkupdate.ApkUpdateManager;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.util.LocalJpStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 用户名密码登陆
 */
public final class AccountLoginTask {

    private String loginName;

    private String password;

    private LoginListener listener;

    private Context context;

    private AccountInfo account;

    /**
     * Builds a fresh AccountInfo from the raw name and password; no stored account is looked up
     * here.
     */
    public AccountLoginTask(Context context, String loginName, String password,
                            LoginListener listener) {
        this.context  = context;
        this.loginName = loginName;
        this.password = password;
        this.listener = listener;
        this.account  = new AccountInfo(loginName, password);
    }

    /**
     * Takes the name and password from an existing account, and that same object is the one
     * updated and saved on success.
     */
    public AccountLoginTask(Context context, AccountInfo account, LoginListener listener) {
        this.context = context;
        this.loginName = account.getLoginName();
        this.password = account.getLoginPassword();
        this.listener = listener;
        this.account = account;

    }

    /**
     * Returns at once; the outcome arrives later through the listener once HttpTask finishes.
     */
    public final void login() {

        // Only the value from LocalJpStore.hashKey is sent and signed, never the raw password.
        String hashPassword = LocalJpStore.hashKey(this.password);
        // 构建请求参数
        final List params = new ArrayList();
        params.add(new BasicNameValuePair("ac", "login"));
        params.add(new BasicNameValuePair("ln", this.loginName));
        params.add(new BasicNameValuePair("psw", hashPassword));
        params.add(new BasicNameValuePair("cpid", ManifestMetaConfig.getInstance(context).getCpIdRaw()));
        params.add(new BasicNameValuePair("gameid", ManifestMetaConfig.getInstance(context).getGameIdRaw()));
        params.add(new BasicNameValuePair("channelid", ManifestMetaConfig.getInstance(context).refreshChannelId(context)));
        params.add(new BasicNameValuePair("use_pre_account", String.valueOf(ManifestMetaConfig.isUsePreAccount(context))));
        // The sign input is the fields joined with no separator, in this order; for name "bob",
        // cpid "12", gameid "34" and channel "5" it is "loginbob", then the hashed password, then
        // "12345".
        params.add(new BasicNameValuePair("sign", PayFlow.md5Sign(String.format("%s%s%s%s%s%s",
                "login", this.loginName, hashPassword, ManifestMetaConfig.getInstance(context).getCpIdRaw(),
                ManifestMetaConfig.getInstance(context).getGameIdRaw(), ManifestMetaConfig.getInstance(context).refreshChannelId(context)))));

        HttpTask task = new HttpTask(context, "https://account.playhub.example/usercenter/login", params, new HttpTask.Callback() {

            @Override
            public void onResult(int code, String content) {
                // HttpTask's -1 is reported as -3 and its -99 as -4, both with localized messages;
                // code is autoboxed, so equals compares Integer values.
                if (HttpTask.NETWORK_ERROR.equals(code)) {
                    // 网络错误
                    listener.onLoginFailed(-3, ResourceUtil.getString2(context, "gamiplay_login_failed_network_error", ""));
                } else if (HttpTask.UNKNOWN_ERROR.equals(code)) {
                    // 异常错误
                    listener.onLoginFailed(-4, ResourceUtil.getString2(context, "gamiplay_login_failed_unknow_error", ""));
                } else if (HttpTask.SUCCESS.equals(code)) {
                    // Any exception while parsing or applying the reply is logged and reported as
                    // -4, like an unknown transport error.
                    try {
                        ApiResponse response = ApiResponse.parse(content);
                        if (response.getState().getCode() == 0) {
                            // JsonUtil falls back to empty strings, so a success reply lacking any
                            // of these fields still completes.
                            account.setGameUid(JsonUtil.getString(response.getData(), "gameuid", ""));
                            account.setSessionToken(JsonUtil.getString(response.getData(), "sessiontoken", ""));
                            account.setNickName(JsonUtil.getString(response.getData(), "nickname", ""));
                            account.setLastLoginTime(System.currentTimeMillis());
                            // The account is saved and set as current before onLoginSuccess, so
                            // the listener runs with it already persisted and selected.
                            GamiAccountManager.getInstance(context).saveAccount(context, account);
                            GamiAccountManager.getInstance(context).setCurrentAccount(account);
                            // The update manager is started right after this call, so it runs only
                            // after a successful login.
                            listener.onLoginSuccess(account);

                            // sdk版本更新
                            ApkUpdateManager.create().start(context);
                        } else if (response.getState().getCode() == 1010) {
                            // Server code 1010 goes to onLoginForbidden with the reply's
                            // redirecturl, or an empty string if absent, instead of to a failure.
                            listener.onLoginForbidden(JsonUtil.getString(response.getData(), "redirecturl", ""));
                        } else {
                            // Any other nonzero server code passes through unchanged with the
                            // server's message.
                            listener.onLoginFailed(response.getState().getCode(), response.getState().getMessage());
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        listener.onLoginFailed(-4, ResourceUtil.getString2(context, "gamiplay_login_failed_unknow_error", ""));
                    }
                }
            }

        });
        task.execute();
    }
}
