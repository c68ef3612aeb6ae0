// Stand-in (not the real library) for jp.line.android.sdk.login.OnAccessTokenChangedListener of the LINE SDK 3.x for Android.
package jp.line.android.sdk.login;

import jp.line.android.sdk.model.AccessToken;

public interface OnAccessTokenChangedListener {
    void onAccessTokenChanged(AccessToken accessToken);
}
