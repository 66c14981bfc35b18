// Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient could not connect.
// The stand-in client always connects, so nothing makes one here.
package com.google.android.gms.common;

/**
 * Only the error code; no hasResolution or resolution start.
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
