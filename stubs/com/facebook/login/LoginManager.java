// Stand-in (not the real library) for com.facebook.login.LoginManager of the Facebook Android SDK 4.x.
// No Facebook sign-in here: a login succeeds only as the account a test set with setAccountForTest
// (its token and profile become current before the callback); otherwise it is cancelled.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static AccessToken accountForTest;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Used only by tests: the account the next logins sign in as; null makes them cancel. */
    public static void setAccountForTest(AccessToken account) {
        accountForTest = account;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback == null) {
            return;
        }
        if (accountForTest == null) {
            callback.onCancel();
            return;
        }
        AccessToken.setCurrentAccessToken(accountForTest);
        Profile.setCurrentProfile(new Profile(accountForTest.getUserId(), null, null, null, null, null));
        callback.onSuccess(new LoginResult(accountForTest));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
