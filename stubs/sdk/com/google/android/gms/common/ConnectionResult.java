// Stand-in for Play services' ConnectionResult: what a failed connection reports. The stand-in
// GoogleApiClient never fails, so only the type and its message are needed.
package com.google.android.gms.common;

public class ConnectionResult {
    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage == null ? "" : errorMessage;
    }

    /** Never null: the app passes it straight to Log.i. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
