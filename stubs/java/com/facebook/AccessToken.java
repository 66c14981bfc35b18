// Stand-in for the Facebook SDK's AccessToken: the token of the logged-in user, the current one
// kept statically. It also keeps the email the login result carried, which GraphRequest's /me
// answer gives back.
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String email;
    private final long expiresAtMillis;

    AccessToken(String token, String email, long expiresAtMillis) {
        this.token = token;
        this.email = email;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only stores the token; the SDK's setter also caches it and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    String getEmail() {
        return email;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
