// Stand-in (not the real library) for com.facebook.AccessToken of the Facebook Android SDK 4.x:
// only the members this project calls, plus the constructor tests use to make an account.
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }
}
