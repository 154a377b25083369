/* Stand-in for Firebase Firestore (not served here): an in-memory store, only what the module and the trip server stand-in call. */
package com.google.firebase.firestore;

/** Gets each snapshot, or the error that stopped the listener. */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
