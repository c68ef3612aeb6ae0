/*
 * Starts a new Facebook login for a command whose token check failed, holding the command and its
 * context for LoginCallback.
 */
package com.lanvevex.facebookActivity.web;

import com.facebook.login.LoginManager;
import com.lanvevex.facebookActivity.FacebookActivityViewController;
import com.lanvevex.facebookActivity.web.command2.CommandContext;
import com.lanvevex.paysdk.support.FacebookLoginHelper;

final class LoginRunnable implements Runnable {
    final WebInternalCommand command;
    final CommandContext commandContext;

    LoginRunnable(WebInternalCommand webInternalCommand, CommandContext context) {
        command = webInternalCommand;
        commandContext = context;
    }

    @Override
    public void run() {
        // 登录后再执行目标功能
        LoginManager.getInstance().logOut();
        // The callback is registered on the shared callback manager before login() starts, so the
        // outcome reaches this command's context.
        LoginManager.getInstance().registerCallback(FacebookLoginHelper.getCallbackManager(), new LoginCallback(LoginRunnable.this));
        FacebookActivityViewController.login();
    }
}
