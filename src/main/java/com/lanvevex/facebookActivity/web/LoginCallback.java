/*
 * Receives the Facebook login outcome for one LoginRunnable and maps it onto that runnable's
 * CommandContext. Cancel and error reply at once, while success schedules LoginSuccessRunnable on
 * the main thread to run the waiting command.
 */
package com.lanvevex.facebookActivity.web;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.lanvevex.common.device.ThreadUtil;

final class LoginCallback implements FacebookCallback<LoginResult> {
    final LoginRunnable runnable;

    LoginCallback(LoginRunnable loginRunnable) {
        runnable = loginRunnable;
    }

    @Override
    public void onCancel() {
        // 取消了登录，则直接返回取消
        runnable.commandContext.cancel();

    }

    @Override
    public void onError(FacebookException error) {
        // 登录失败，返回错误
        runnable.commandContext.error(error.getMessage());
    }

    @Override
    public void onSuccess(LoginResult result) {
        // 执行目标功能
        LoginSuccessRunnable successRunnable = new LoginSuccessRunnable(LoginCallback.this);
        ThreadUtil.runOnMainThread(successRunnable);

    }
}
