/* Stand-in for Firebase Firestore (not served here): an in-memory store, only what the module and the trip server stand-in call. */
package com.google.firebase.firestore;

/** A failure of the store, handed to a listener. */
public class FirebaseFirestoreException extends Exception {
}
