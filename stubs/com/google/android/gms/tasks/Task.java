// Stand-in for Firebase (firebase-iid, firebase-messaging, play-services-tasks), written for this app: no Google service is reached.
package com.google.android.gms.tasks;

/**
 * An already finished task: a listener added to it runs at once.
 */
public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
