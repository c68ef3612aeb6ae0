/*
 * Opens the login flow on the main thread once PayFlow.paying is true. A user who is already
 * logged in gets an immediate answer through the listener from params[0]: code 0, the game uid and
 * the session token. Otherwise the listener is stored, and either the login dialog or the
 * auto-login screen opens, depending on config and the saved account's kind. returnValue answers
 * the isLogin key from SdkCallbackManager and returns null for any other key.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanvevex.common.device.GoogleAccountHelper;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiAutoLoginActivity;
import com.lanvevex.paysdk.GamiLoginDialog;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;

public class ShowLoginViewCmd extends ICommand {

    @Override
    public Object returnValue(String key, Object... args) {
        // Returns null for every key except isLogin, so only isLogin may be unboxed by a caller.
        Object result = null;
        if (key.equals("isLogin")) {
            result = SdkCallbackManager.isLoggedIn();
        }
        return result;
    }

    @Override
    public void invoke(final InvokeParam param) {
        if (!ThreadUtil.isOnMainThread()) {
            Log.e("gami", "showLoginView required run on mainThread");
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    invoke(param);
                }
            });
            return;
        }
        // While PayFlow.paying is false, a login attempt only shows a toast.
        if(!PayFlow.paying) {
        	Toast.makeText(param.getContext(), ResourceUtil.getString2(param.getContext(), "gamiplay_init_fail_with_login", ""), Toast.LENGTH_SHORT).show();
        	return ;
        }
        LogUtil.d("ShowLoginViewCmd.invoke 1");
        Context context = param.getContext();
        final LoginCallbackListener LoginListener = (LoginCallbackListener) param.getParams()[0];

        LogUtil.d("ShowLoginViewCmd.invoke 2");
        try {
            LogUtil.d("ShowLoginViewCmd.invoke 21");
            // Calls this class's own returnValue; the context argument is not used there.
            boolean b = (Boolean) returnValue("isLogin", context);
            if (b) {
                LogUtil.d("ShowLoginViewCmd.invoke21");
                // This path returns before setLoginListener, so SdkCallbackManager keeps whatever
                // login listener it held before.
                AccountInfo accountInfo = GamiAccountManager.getInstance(context).getCurrentAccount();
                LoginListener.onLoginCallback(0, accountInfo.getGameUid(), accountInfo.getSessionToken());
                LogUtil.d("ShowLoginViewCmd.invoke22");
                return;
            }
            LogUtil.d("ShowLoginViewCmd.invoke3");

            // When the got flag in the ctk preferences is true, a Google account fetch starts
            // before any screen opens.
            if (PrefsUtil.getBooleanPref(context, "ctk", "got", false)) {
                LogUtil.d("ShowLoginViewCmd.invoke31");
                GoogleAccountHelper.fetchAccount(context, null, false);
            }

            LogUtil.d("ShowLoginViewCmd.invoke4");
            SdkCallbackManager.setLoginListener(LoginListener);

            if (context == null) {
                LogUtil.e("传入 context 参数错误，请检查context是否为空");
                return;
            }
            LogUtil.d("ShowLoginViewCmd.invoke5");
            AccountInfo account = GamiAccountManager.getInstance(context).getCurrentAccount();
            // An open login dialog or a missing saved account both lead to the dialog, so an open
            // dialog is never replaced by the auto-login screen.
            if (BaseActivity.hasExist(GamiLoginDialog.class) || account == null) {
                LogUtil.d("ShowLoginViewCmd.invoke51");
                BaseActivity.PopupWindow(context, GamiLoginDialog.class);
                return;
            }
            LogUtil.d("ShowLoginViewCmd.invoke6");
            // Auto login happens only when config enables it and the account is guest, Facebook,
            // LINE or email. Any other account type gets the dialog.
            if (GamiConfig.getEnabledAutoLogin(context) && (account.isOauth1Valid() || account.isFacebookValid() || account.isOauth4Valid() || account.isPasswordAccount()) ) {
                BaseActivity.PopupWindow(context, GamiAutoLoginActivity.class, "showLoginView");
                return;
            } else {
                BaseActivity.PopupWindow(context, GamiLoginDialog.class);
            }
            LogUtil.d("ShowLoginViewCmd.invoke 22");

        } catch (Throwable e) {
            // Throwable is caught, so errors from casts or a null account are only logged.
            LogUtil.e(e);
        }
        LogUtil.d("ShowLoginViewCmd.invoke 3");

    }

}
