// Stand-in for Google sign-in (play-services-auth), written for this app's SignInActivity: no Google service is reached.
package com.google.android.gms.common.api;

public class Status {
    public static final int SUCCESS = 0;
    public static final int CANCELED = 16;

    private final int statusCode;
    private final String message;

    public Status(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + message + "}";
    }
}
