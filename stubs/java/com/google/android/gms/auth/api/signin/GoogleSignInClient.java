// Stand-in for Google sign-in's GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return options.toSignInIntent();
    }

    /**
     * Returns nothing and does nothing; Play services' signOut returns a Task.
     */
    public void signOut() {
        // the stand-in keeps no signed-in account
    }
}
