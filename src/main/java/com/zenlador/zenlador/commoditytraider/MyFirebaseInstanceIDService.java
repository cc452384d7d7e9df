/*
 * Logs the new Firebase instance ID token each time Firebase reports that it changed; nothing here
 * stores or sends the token.
 */
package com.zenlador.zenlador.commoditytraider;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    static final String TAG = "FIREBASE";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }
}
