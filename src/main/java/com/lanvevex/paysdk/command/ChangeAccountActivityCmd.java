/*
 * Starts an account switch through the login activity. The command stores the activity-login
 * listener from slot 0, clears the current account, clears the plain login listener and reports a
 * login failure, then launches GamiLoginActivity from the given context. Exceptions are printed,
 * not rethrown.
 */
package com.lanvevex.paysdk.command;

import android.content.Context;
import android.content.Intent;

import com.lanvevex.paysdk.GamiLoginActivity;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.interfaces.LoginWithActivityCallbackListener;

public class ChangeAccountActivityCmd extends ICommand {

    @Override
    public void invoke(InvokeParam param) {
        try{

            Context c = param.getContext();

            // Slot 0 must be a LoginWithActivityCallbackListener; the view-based switch command
            // later wraps this stored listener.
            SdkCallbackManager.setLoginWithActivityListener((LoginWithActivityCallbackListener) param.getParams()[0]);
            GamiAccountManager.getInstance(param.getContext()).setCurrentAccount(null);
            // Logged out without a report, so the login activity shows the dialog instead of
            // answering at once with the old account.
            SdkCallbackManager.setLoginListener(null);
            SdkCallbackManager.notifyLoginFailed();

            Intent intent = new Intent();
            // No new-task flag is set on the intent; a failure to start the activity is caught and
            // printed below.
            intent.setClass(c, GamiLoginActivity.class);
            c.startActivity(intent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }
}
