/*
 * After a successful login, runs the waiting command's doInternal with its original
 * CommandContext.
 */
package com.lanvevex.facebookActivity.web;

final class LoginSuccessRunnable implements Runnable {
    final LoginCallback callback;

    LoginSuccessRunnable(LoginCallback loginCallback) {
        callback = loginCallback;
    }

    @Override
    public void run() {
        callback.runnable.command.doInternal(callback.runnable.commandContext);
    }
}
