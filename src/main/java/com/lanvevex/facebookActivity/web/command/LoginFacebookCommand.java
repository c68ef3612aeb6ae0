package com.lanvevex.facebookActivity.web.command;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.facebookActivity.FacebookActivityViewController;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.facebookActivity.web.command2.WebCommand;
import com.lanvevex.paysdk.support.FacebookLoginHelper;

public class LoginFacebookCommand extends WebCommand {
    @Override
    public Object returnValue(String methodName, Object... args) {
        return null;
    }

    @Override
    public void invoke(final CommandContext ctx) {
        LogUtil.d("LoginFacebookCommand-invoke");
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(FacebookLoginHelper.getCallbackManager(), new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                onSuccess((LoginResult) o);
            }

            public void onSuccess(LoginResult loginResult) {
                ctx.success();

            }

            @Override
            public void onCancel() {
                ctx.cancel();
            }

            @Override
            public void onError(FacebookException error) {
                ctx.error(error.getMessage());
            }
        });
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FacebookActivityViewController.login();
            }
        });

    }
}
