// Stand-in for Google sign-in (play-services-auth), written for this app's SignInActivity: no Google service is reached.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * The sign-in intent is answered by the host (on a device the account picker; here whoever drives
 * the app) with a result intent carrying the chosen account's id under EXTRA_ACCOUNT_ID and the ID
 * token issued for it to the server under EXTRA_ID_TOKEN.
 */
public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "accountId";
    public static final String EXTRA_ID_TOKEN = "idToken";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null || id.isEmpty()) {
            return new GoogleSignInResult(null, new Status(Status.CANCELED, "sign-in cancelled"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN)), new Status(Status.SUCCESS, "signed in"));
    }
}
