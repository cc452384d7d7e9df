// Stand-in for Firebase (firebase-iid, firebase-messaging, play-services-tasks), written for this app: no Google service is reached.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
