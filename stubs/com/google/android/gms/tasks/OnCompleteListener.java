// Stand-in for Firebase (firebase-iid, firebase-messaging, play-services-tasks), written for this app: no Google service is reached.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
