/*
 * Receives Firebase Cloud Messaging messages and logs each one's sender and data payload, with no
 * further handling.
 */
package com.zenlador.zenlador.commoditytraider;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    static final String TAG = "FIREBASE";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());
        Log.d(TAG, "Message: " + message.getData().toString());
    }

}
