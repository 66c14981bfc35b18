// Stand-in for the Facebook SDK's CallbackManager: turns the answer to LoginManager's login Intent
// into the registered login callback. The answer (from a test here) carries the access token as
// LoginManager.EXTRA_ACCESS_TOKEN, and may carry EXTRA_EMAIL and EXTRA_EXPIRES.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * A class here, while the Facebook SDK's CallbackManager is an interface whose Factory.create
 * returns an implementation.
 */
public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** This stand-in's own: LoginManager.registerCallback hands the login callback here. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * For the login request: a cancel calls onCancel; an OK result with a token makes it the
     * current AccessToken and calls onSuccess; anything else calls onError. Returns whether the
     * result was the login's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String token = (data != null) ? data.getStringExtra(LoginManager.EXTRA_ACCESS_TOKEN) : null;
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            AccessToken accessToken = new AccessToken(token, data.getStringExtra(LoginManager.EXTRA_EMAIL),
                    data.getLongExtra(LoginManager.EXTRA_EXPIRES, Long.MAX_VALUE));
            AccessToken.setCurrentAccessToken(accessToken);
            loginCallback.onSuccess(new LoginResult(accessToken));
        } else {
            loginCallback.onError(new FacebookException("login result without an access token"));
        }
        return true;
    }
}
