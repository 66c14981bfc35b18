// Stand-in for the Facebook SDK's LoginBehavior: how the login is shown.
package com.facebook.login;

public enum LoginBehavior {
    /**
     * The only value; the SDK's enum has more.
     */
    WEB_ONLY
}
