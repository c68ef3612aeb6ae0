/*
 * Switches account through the login dialog: it installs a login listener, clears the current
 * account and pops up GamiLoginDialog with the showChangeAccountView action. If an activity-login
 * listener was stored earlier, results are wrapped so that code 0 is forwarded and also finishes
 * the context as an Activity, while code 1 is only forwarded.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.paysdk.GamiLoginDialog;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginWithActivityCallbackListener;

public class ChangeAccountViewCmd extends ICommand {
    @Override
    public void invoke(InvokeParam param) {


        try{

            final Context context = param.getContext();
            final LoginWithActivityCallbackListener loginWithActivityListener = SdkCallbackManager.getLoginWithActivityListener();
            // Without an activity-login listener, slot 0 is used directly as the
            // LoginCallbackListener; with one, slot 0 is ignored.
            SdkCallbackManager.setLoginListener(loginWithActivityListener == null ? (LoginCallbackListener) param.getParams()[0] : new LoginCallbackListener() {
                @Override
                public void onLoginCallback(int code, String message, String gameuid) {
                    // Codes other than 0 and 1 are dropped and reach no listener; for example,
                    // code 0 calls the outer listener and then finishes the host, while code 1
                    // calls it and leaves the host open.
                    switch (code) {
                        case 0:
                            loginWithActivityListener.onLoginCallback(code, message, gameuid);
                            ((Activity)context).finish();
                            break;
                        case 1:
                            loginWithActivityListener.onLoginCallback(code, message, gameuid);
                            break;
                    }
                }
            });
            // The account is cleared after the listener is installed, so the dialog opens with no
            // current account.
            GamiAccountManager.getInstance(context).setCurrentAccount(null);

            // The same context is popped up here and, when the wrapper is in use, finished on a
            // successful login, so it must be an Activity in that case.
            BaseActivity.PopupWindow(context, GamiLoginDialog.class, "showChangeAccountView");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }
}
