// Stand-in for Google sign-in (play-services-auth), written for this app's SignInActivity: no Google service is reached.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    /** Names the sign-in API for GoogleApiClient.Builder.addApi. */
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
