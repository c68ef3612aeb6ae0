// Stand-in (not the real library) for jp.line.android.sdk.exception.LineSdkLoginError of the LINE SDK 3.x for Android.
package jp.line.android.sdk.exception;

public enum LineSdkLoginError {
    FAILED_START_LOGIN_ACTIVITY,
    FAILED_A2A_LOGIN,
    FAILED_WEB_LOGIN,
    UNKNOWN
}
