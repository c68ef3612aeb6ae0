// Stand-in (not the real library) for jp.line.android.sdk.login.LineAuthManager of the LINE SDK 3.x
// for Android. No LINE sign-in here: a login succeeds only with the token a test set with
// setAccountForTest (it becomes the current token before the listeners hear); otherwise it is cancelled.
package jp.line.android.sdk.login;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import jp.line.android.sdk.model.AccessToken;

public class LineAuthManager {

    private static AccessToken accountForTest;

    private final List<OnAccessTokenChangedListener> listeners = new ArrayList<>();
    private AccessToken accessToken;

    /** Used only by tests: the token the next logins get; null makes them cancel. */
    public static void setAccountForTest(AccessToken account) {
        accountForTest = account;
    }

    public LineLoginFuture login(Activity activity) {
        if (accountForTest == null) {
            return new LineLoginFuture(LineLoginFuture.ProgressOfLogin.CANCELED);
        }
        accessToken = accountForTest;
        for (OnAccessTokenChangedListener listener : listeners) {
            listener.onAccessTokenChanged(accessToken);
        }
        return new LineLoginFuture(LineLoginFuture.ProgressOfLogin.SUCCESS);
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void addOnAccessTokenChangedListener(OnAccessTokenChangedListener listener) {
        listeners.add(listener);
    }
}
