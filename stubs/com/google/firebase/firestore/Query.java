/* Stand-in for Firebase Firestore (not served here): an in-memory store, only what the module and the trip server stand-in call. */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Filters on a collection's documents, in id order, at most limit of them. A listener first gets
 * the present results as ADDED; then, after each write, what entered (ADDED), changed (MODIFIED)
 * or left (REMOVED, with the last data it had) the results. Snapshots arrive on the main thread.
 */
public class Query {
    private final CollectionReference collection;
    private final List<Predicate<Map<String, Object>>> filters;
    private final long limit;

    Query(CollectionReference collection, List<Predicate<Map<String, Object>>> filters, long limit) {
        this.collection = collection;
        this.filters = filters;
        this.limit = limit;
    }

    CollectionReference collection() {
        return collection;
    }

    private Query with(Predicate<Map<String, Object>> filter) {
        List<Predicate<Map<String, Object>>> all = new ArrayList<>(filters);
        all.add(filter);
        return new Query(collection(), all, limit);
    }

    public Query whereArrayContains(String field, Object value) {
        return with(data -> data.get(field) instanceof List && ((List<?>) data.get(field)).contains(value));
    }

    /** A null value matches only a field stored as null, not a missing field. */
    public Query whereEqualTo(String field, Object value) {
        return with(data -> data.containsKey(field) && Objects.equals(data.get(field), value));
    }

    public Query limit(long limit) {
        return new Query(collection(), filters, limit);
    }

    private Map<String, Map<String, Object>> results() {
        Map<String, Map<String, Object>> results = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> document : collection().documents.entrySet()) {
            if (results.size() < limit && filters.stream().allMatch(filter -> filter.test(document.getValue()))) {
                results.put(document.getKey(), document.getValue());
            }
        }
        return results;
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        CollectionReference collection = collection();
        synchronized (collection) {
            Watch watch = new Watch(listener);
            collection.watches.add(watch);
            watch.update();
            return () -> {
                synchronized (collection) {
                    watch.removed = true;
                    collection.watches.remove(watch);
                }
            };
        }
    }

    class Watch {
        private final EventListener<QuerySnapshot> listener;
        private Map<String, Map<String, Object>> last;
        volatile boolean removed;

        Watch(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        void update() {
            Map<String, Map<String, Object>> now = results();
            List<DocumentChange> changes = new ArrayList<>();
            if (last != null) {
                last.forEach((id, data) -> {
                    if (!now.containsKey(id)) changes.add(new DocumentChange(DocumentChange.Type.REMOVED, data));
                });
            }
            now.forEach((id, data) -> {
                Map<String, Object> before = last == null ? null : last.get(id);
                if (before == null) changes.add(new DocumentChange(DocumentChange.Type.ADDED, data));
                else if (!before.equals(data)) changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, data));
            });
            boolean first = last == null;
            last = now;
            if (first || !changes.isEmpty()) {
                QuerySnapshot snapshot = new QuerySnapshot(changes);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!removed) listener.onEvent(snapshot, null);
                });
            }
        }
    }
}
