// Stand-in (not the real library) for com.facebook.login.LoginResult of the Facebook Android SDK 4.x.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
