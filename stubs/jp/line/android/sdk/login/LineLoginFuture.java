// Stand-in (not the real library) for jp.line.android.sdk.login.LineLoginFuture of the LINE SDK 3.x
// for Android. The stand-in's logins are finished when returned, so a listener hears at once.
package jp.line.android.sdk.login;

public class LineLoginFuture {

    private final ProgressOfLogin progress;

    LineLoginFuture(ProgressOfLogin progress) {
        this.progress = progress;
    }

    public void addFutureListener(LineLoginFutureListener listener) {
        listener.loginComplete(this);
    }

    public ProgressOfLogin getProgress() {
        return progress;
    }

    public Throwable getCause() {
        return null;
    }

    public enum ProgressOfLogin {
        SUCCESS,
        CANCELED
    }
}
