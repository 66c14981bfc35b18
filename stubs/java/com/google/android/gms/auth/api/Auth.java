// Stand-in for Google Play services' Auth: the sign-in API of a GoogleApiClient (see GoogleSignIn).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    /**
     * A String here, where Play services' Auth.GOOGLE_SIGN_IN_API is an Api object.
     */
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {
        private SignInApi() {
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            return client.getSignInOptions().toSignInIntent();
        }
    }
}
