/* Stand-in for Firebase Firestore (not served here): an in-memory store, only what the module and the trip server stand-in call. */
package com.google.firebase;

import android.content.Context;

/** The one default app of this process. */
public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return DEFAULT;
    }

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }
}
