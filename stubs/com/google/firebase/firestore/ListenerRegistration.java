/* Stand-in for Firebase Firestore (not served here): an in-memory store, only what the module and the trip server stand-in call. */
package com.google.firebase.firestore;

/** Stops a snapshot listener: nothing more reaches it, not even a snapshot already on its way. */
public interface ListenerRegistration {
    void remove();
}
