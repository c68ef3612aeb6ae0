// Stand-in (not the real library) for jp.line.android.sdk.model.AccessToken of the LINE SDK 3.x for Android.
package jp.line.android.sdk.model;

public class AccessToken {

    public final String accessToken;
    /** Expiry time in milliseconds. */
    public final long expire;

    public AccessToken(String accessToken, long expire) {
        this.accessToken = accessToken;
        this.expire = expire;
    }
}
