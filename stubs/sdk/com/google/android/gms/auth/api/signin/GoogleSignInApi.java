// Stand-in for Play services' GoogleSignInApi: the sign-in screen is not rebuilt. The sign-in
// Intent is handed back as a result Intent carrying the account in the EXTRA_* extras below.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    /** Action of the Intent that getSignInIntent returns. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Result extras: the account's id (required: marks the Intent as a Google sign-in result), */
    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.EXTRA_ID";
    /** its email, */
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_EMAIL";
    /** its display name */
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.EXTRA_DISPLAY_NAME";
    /** and its id token. */
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.EXTRA_ID_TOKEN";

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Null unless the Intent is a Google sign-in result, that is unless it carries EXTRA_ID, so
     * that other results (Facebook's) go on to their own handlers.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return null;
        }
        return new GoogleSignInResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_ID_TOKEN)));
    }

    /** The stand-in keeps no signed-in account, so there is nothing to clear. */
    public void signOut(GoogleApiClient client) {
    }
}
