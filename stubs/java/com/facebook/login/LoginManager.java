// Stand-in for the Facebook SDK's LoginManager. On a phone the Facebook app or its web page logs
// the user in; here the login is a plain Intent started for result (REQUEST_CODE), and
// CallbackManager.onActivityResult reads its answer.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB01;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_LOGIN_BEHAVIOR = "loginBehavior";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";
    public static final String EXTRA_EMAIL = "email";
    /** Expiry time in milliseconds since the epoch; without it the token does not expire. */
    public static final String EXTRA_EXPIRES = "expires";

    private static final LoginManager INSTANCE = new LoginManager();

    /**
     * WEB_ONLY by default here; the SDK's LoginManager defaults to NATIVE_WITH_FALLBACK.
     */
    private LoginBehavior loginBehavior = LoginBehavior.WEB_ONLY;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions))
                .putExtra(EXTRA_LOGIN_BEHAVIOR, loginBehavior.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // Clears only the current AccessToken; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
