/*
 * Logs in with a third-party OAuth identity, treating type 2 as Facebook. The constructors pick
 * the AccountInfo to update, preferring the one GamiAccountManager already stores for the OAuth
 * id, and record the token and expiry on it. login checks the expiry locally and fails with no
 * network call when it has passed; otherwise it posts a signed form through HttpTask. The callback
 * saves the account and notifies the LoginListener much like the password login, with extra
 * handling for server code 1005 on Facebook logins. SdkCallbackManager's flag is set false on
 * success and true on a Facebook 1005 reply.
 */
package com.lanvevex.paysdk.auth;

import android.content.Context;

import com.lanvevex.common.device.JsonUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.facebookActivity.FacebookActivityViewController;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.support.FacebookLoginHelper;
import com.lanvevex.paysdk.support.SdkCallbackManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 *  第三方账号(OAuth)登陆
 */
public final class OauthLoginTask {
    private LoginListener listener;

    private AccountInfo account;
    private Context context;

    /**
     * Seconds since the epoch, compared against the current second in login; 0 or less counts as
     * no expiry.
     */
    private int expire;
    private String openId;

    private String openToken;

    // 2 = facebook
    private int loginType;

    public static boolean loggingIn = false;

    public OauthLoginTask(Context context, int oauthType, String oauthId, String openToken,
                          int expire, LoginListener listener) {
        this.context = context;
        this.openId = oauthId;
        this.loginType = oauthType;
        this.expire = expire;
        this.openToken = openToken;
        this.listener = listener;

        // A stored account for this OAuth id is reused so its saved fields carry over; only its
        // token is replaced.
        this.account = GamiAccountManager.getInstance(context).getAccountByOauthId(oauthId);

        if (this.account == null) {
            this.account = new AccountInfo(this.openId, this.openToken, loginType);
        } else {
            this.account.setOauthToken(openToken);
        }

        // The expiry is written on both branches, so the check in login sees the value passed
        // here.
        this.account.setOauthExpire(this.expire);
    }

    /**
     * The given account supplies the values, but the object updated and saved is the one stored
     * for its OAuth id when the manager has it, and a new one otherwise.
     */
    public OauthLoginTask(Context context, AccountInfo account, LoginListener listener) {
        this.context = context;
        this.openId = account.getOauthId();
        this.loginType = account.getOauthType();
        this.expire = account.getOauthExpire();
        this.openToken = account.getOauthToken();
        this.listener = listener;
        this.account = GamiAccountManager.getInstance(context).getAccountByOauthId(openId);
        if (this.account == null) {
            this.account = new AccountInfo(this.openId, this.openToken, loginType);
        } else {
            this.account.setOauthToken(openToken);
        }
        this.account.setOauthExpire(expire);
    }

	public final void login() {
        LogUtil.d("AsyncTask_Oauth_Login.exectute 1");

        // Current seconds since the epoch, narrowed to int to match the expiry field.
        int now = (int) (System.currentTimeMillis() / 1000l);
        // With expire 1000 and now 2000 the login counts as expired; an expire of 0 skips this
        // check and goes to the server.
        if (account.getOauthExpire() > 0 && account.getOauthExpire() < now) {
            // 登陆过期
            LogUtil.d("AsyncTask_Oauth_Login.exectute 11");
            if (2 == loginType) {
                LogUtil.d("AsyncTask_Oauth_Login.exectute 111");
                // facebook 过期需要清空登陆状态
                FacebookLoginHelper.logOut2();
                // A Facebook expiry reports 1008 with its own message; every other type reports
                // 1005.
                this.listener.onLoginFailed(1008,
                        ResourceUtil.getString2(this.context, "gamiplay_login_message_failed_1008", ""));
            } else {
                LogUtil.d("AsyncTask_Oauth_Login.exectute 12");
                this.listener.onLoginFailed(1005,
                        ResourceUtil.getString2(this.context, "gamiplay_login_message_failed", ""));
            }
        } else {
            LogUtil.d("AsyncTask_Oauth_Login.exectute 2");
            final List params = new ArrayList();
            // Type and expiry are sent as decimal strings; the expiry is the constructor's value.
            params.add(new BasicNameValuePair("type", Integer.toString(loginType)));
            params.add(new BasicNameValuePair("openid", openId));
            params.add(new BasicNameValuePair("opentoken", openToken));
            params.add(new BasicNameValuePair("expire", Integer.toString(expire)));
            params.add(new BasicNameValuePair("cpid", ManifestMetaConfig.getInstance(context).getCpIdRaw()));
            params.add(new BasicNameValuePair("gameid", ManifestMetaConfig.getInstance(context).getGameIdRaw()));
            params.add(new BasicNameValuePair("channelid", ManifestMetaConfig.getInstance(context).refreshChannelId(context)));
            // The sign input is the seven values joined with no separator; type 2, id "abc", token
            // "t", expire 900, cpid "12", gameid "34" and channel "5" give "2abct90012345".
            params.add(new BasicNameValuePair("sign", PayFlow.md5Sign(String.format(
                    "%s%s%s%s%s%s%s",
                    loginType, openId, openToken, expire,
                    ManifestMetaConfig.getInstance(context).getCpIdRaw(), ManifestMetaConfig.getInstance(context).getGameIdRaw(),
                    ManifestMetaConfig.getInstance(context).refreshChannelId(context)))));

            LogUtil.d("AsyncTask_Oauth_Login.exectute 2");

            HttpTask task = new HttpTask(context, "https://account.playhub.example/usercenter/openlogin", params,
                    new HttpTask.Callback() {

                        public void onResult(int code, String content) {
                            if (HttpTask.NETWORK_ERROR.equals(code)) {
                                // 网络错误
                                listener.onLoginFailed(-3, ResourceUtil.getString2(context, "gamiplay_login_failed_network_error", ""));
                            } else if (HttpTask.UNKNOWN_ERROR.equals(code)) {
                                // 异常错误
                                listener.onLoginFailed(-4, ResourceUtil.getString2(context, "gamiplay_login_failed_unknow_error", ""));
                            } else if (HttpTask.SUCCESS.equals(code)) {
                                try {
                                    ApiResponse response = ApiResponse.parse(content);
                                    if (response.getState().getCode() == 0) {
                                        // Cleared before the account is filled in and saved.
                                        SdkCallbackManager.setFlag(false);
                                        // 登陆成功
                                        account.setGameUid(JsonUtil.getString(response.getData(), "gameuid", ""));
                                        account.setSessionToken(JsonUtil.getString(response.getData(), "sessiontoken", ""));
                                        account.setNickName(JsonUtil.getString(response.getData(), "nickname", ""));
                                        account.setLastLoginTime(System.currentTimeMillis());
                                        GamiAccountManager.getInstance(context).saveAccount(context, account);
                                        GamiAccountManager.getInstance(context).setCurrentAccount(account);
                                        // For Facebook accounts, app requests are sent after the
                                        // account is saved and current, and before the listener is
                                        // told.
                                        if (account.getOauthType() == 2) {
                                            FacebookActivityViewController.getInstance(context).sendAppRequests();
                                        }
                                        listener.onLoginSuccess(account);

                                    } else if (response.getState().getCode() == 1005) {
                                        // Only Facebook logins set the flag and may pass a
                                        // sub-code for 1005.
                                        if (2 == loginType) {
                                            SdkCallbackManager.setFlag(true);

                                            // When data holds ec "190", sc is parsed to an int and
                                            // passed with a single-space message; for example, sc
                                            // "463" gives onLoginFailed(1005, 463, " "). org.json
                                            // getString throws if ec or sc is absent, and parseInt
                                            // throws on non-digits; both end in the catch as -4.
                                            if (response.getData()!= null
                                                    && response.getData().getString("ec") != null
                                                    && response.getData().getString("ec").equals("190")) {
                                                int ec = Integer.parseInt(response.getData().getString("sc"));
                                                listener.onLoginFailed(response.getState().getCode(), ec, " ");
                                            } else {
                                                listener.onLoginFailed(response.getState().getCode(),
                                                        response.getState().getMessage());
                                            }
                                        } else {
                                            // Non-Facebook types get the plain two-argument
                                            // failure for 1005.
                                            listener.onLoginFailed(response.getState().getCode(),
                                                    response.getState().getMessage());

                                        }

                                    } else if (response.getState().getCode() == 1010) {
                                        // Code 1010 hands the reply's redirecturl, or an empty
                                        // string, to onLoginForbidden.
                                        listener.onLoginForbidden(JsonUtil.getString(response.getData(), "redirecturl", ""));
                                    } else {
                                        listener.onLoginFailed(response.getState().getCode(),
                                                response.getState().getMessage());
                                    }

                                } catch (Exception e) {
                                    LogUtil.e(e);
                                    // Any exception in parsing or handling the reply is logged and
                                    // reported as -4.
                                    listener.onLoginFailed(-4, ResourceUtil.getString2(context, "gamiplay_login_failed_unknow_error", ""));
                                }
                            }
                        }

                    });
            // The task is queued here, and the trace below logs right away; the result still
            // arrives later through the callback.
            task.execute();

            LogUtil.d("AsyncTask_Oauth_Login.exectute 3");
        }
    }

}
