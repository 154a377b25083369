/* Stand-in for Firebase Firestore (not served here): an in-memory store, only what the module and the trip server stand-in call. */
package com.google.firebase.firestore;

import java.util.Map;

/** One document of a collection, written at once. */
public class DocumentReference {
    private final CollectionReference collection;
    private final String id;

    DocumentReference(CollectionReference collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public void set(Map<String, Object> data) {
        collection.write(id, data);
    }

    public void delete() {
        collection.write(id, null);
    }
}
