/*
 * Opens the login Activity directly. It stores the activity-style login listener from params[0],
 * records the context as the SDK's app context and starts the login activity from that context. It
 * does not hop to the main thread, check PayFlow.paying or check for an existing login.
 */
package com.lanvevex.paysdk.command;

import android.app.Activity;
import android.content.Intent;

import com.lanvevex.paysdk.GamiLoginActivity;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.interfaces.LoginWithActivityCallbackListener;

public class ShowLoginViewWithActivityCmd extends ICommand {
    @Override
    public Object returnValue(String key, Object... args) {
        Object result = null;
        if (key.equals("isLogin")) {
            result = SdkCallbackManager.isLoggedIn();
        }
        return result;
    }

    @Override
    public void invoke(final InvokeParam param) {
        SdkCallbackManager.setLoginWithActivityListener((LoginWithActivityCallbackListener) param.getParams()[0]);
        // The cast means the context must be an Activity; any other Context type throws a
        // ClassCastException here.
        SdkCallbackManager.appContext = (Activity) param.getContext();
        Intent intent = new Intent();
        intent.setClass(param.getContext(), GamiLoginActivity.class);
        param.getContext().startActivity(intent);
    }

}
