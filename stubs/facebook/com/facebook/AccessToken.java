// Stand-in for the Facebook SDK (not served): the login token; the current one is kept per process.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static volatile AccessToken s_Current;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return s_Current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        s_Current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
