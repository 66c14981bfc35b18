// Stand-in for Google sign-in's GoogleSignIn. On a phone the Play services app signs the user in;
// here the sign-in Intent is a plain Intent and whoever answers it (a test) puts the account into
// the result Intent as the EXTRA_ID_TOKEN and EXTRA_EMAIL extras.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_EMAIL = "email";
    /** Status code of the ApiException when the result carries no account. */
    public static final int STATUS_NO_ACCOUNT = 1;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The activity goes unused here.
        return new GoogleSignInClient(options);
    }

    /** The account the result carries; with none (or no result) the Task fails with ApiException. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // A result without an id token counts as no account, while Play services signs in without
        // one when requestIdToken was not called.
        if (data == null || data.getStringExtra(EXTRA_ID_TOKEN) == null) {
            return new Task<>(null, new ApiException(STATUS_NO_ACCOUNT));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL));
        return new Task<>(account, null);
    }
}
