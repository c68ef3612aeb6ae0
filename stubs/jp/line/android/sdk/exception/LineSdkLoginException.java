// Stand-in (not the real library) for jp.line.android.sdk.exception.LineSdkLoginException of the LINE
// SDK 3.x for Android. The stand-in login only succeeds or cancels, so nothing throws it here.
package jp.line.android.sdk.exception;

public class LineSdkLoginException extends Exception {

    public final LineSdkLoginError error;

    public LineSdkLoginException(LineSdkLoginError error) {
        super(error.name());
        this.error = error;
    }
}
