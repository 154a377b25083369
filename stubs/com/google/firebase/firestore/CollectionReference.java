/* Stand-in for Firebase Firestore (not served here): an in-memory store, only what the module and the trip server stand-in call. */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A collection: its documents by id, in id order, and the queries that listen to it. Each write
 * sends every listener the changes to its query's results.
 */
public class CollectionReference extends Query {
    final Map<String, Map<String, Object>> documents = new TreeMap<>();
    final List<Query.Watch> watches = new ArrayList<>();

    CollectionReference() {
        super(null, new ArrayList<>(), Long.MAX_VALUE);
    }

    @Override
    CollectionReference collection() {
        return this;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(this, id);
    }

    synchronized void write(String id, Map<String, Object> data) {
        if (data == null) {
            documents.remove(id);
        } else {
            documents.put(id, new HashMap<>(data));
        }
        for (Query.Watch watch : watches) {
            watch.update();
        }
    }
}
