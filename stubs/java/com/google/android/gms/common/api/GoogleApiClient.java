// Stand-in for Google Play services' GoogleApiClient. There is no Play services app to connect to,
// so connect always succeeds and the connection-failed listener is never called.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final GoogleSignInOptions signInOptions;
    private boolean connected;

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    private GoogleApiClient(GoogleSignInOptions signInOptions) {
        this.signInOptions = signInOptions;
    }

    /**
     * Connects at once, where Play services connects asynchronously and reports through callbacks.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** This stand-in's own: the sign-in options given to addApi, for Auth's sign-in Intent. */
    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    public static final class Builder {
        private GoogleSignInOptions signInOptions;

        public Builder(Context context) {
        }

        /**
         * Both arguments are ignored, so nothing connects the client with the activity's lifecycle
         * as Play services' enableAutoManage does.
         */
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            return this;
        }

        /** api is Auth.GOOGLE_SIGN_IN_API, the only API here. */
        public Builder addApi(String api, GoogleSignInOptions options) {
            signInOptions = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(signInOptions);
        }
    }
}
