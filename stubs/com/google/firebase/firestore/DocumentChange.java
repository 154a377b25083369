/* Stand-in for Firebase Firestore (not served here): an in-memory store, only what the module and the trip server stand-in call. */
package com.google.firebase.firestore;

import java.util.Map;

/** One document that entered, changed in or left a query's results. */
public class DocumentChange {
    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type type;
    private final QueryDocumentSnapshot document;

    DocumentChange(Type type, Map<String, Object> data) {
        this.type = type;
        this.document = new QueryDocumentSnapshot(data);
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }
}
