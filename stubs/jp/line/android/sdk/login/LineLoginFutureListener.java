// Stand-in (not the real library) for jp.line.android.sdk.login.LineLoginFutureListener of the LINE SDK 3.x for Android.
package jp.line.android.sdk.login;

public interface LineLoginFutureListener {
    void loginComplete(LineLoginFuture future);
}
