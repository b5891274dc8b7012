// Stand-in for the Firestore SDK (not served here): a small in-memory replacement of the members
// FirestoreClient calls.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A filtered, limited view of one collection; each where or limit returns a new query.
 */
public class Query {
    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Predicate<Map<String, Object>>> filters;
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath, List<Predicate<Map<String, Object>>> filters, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.limit = limit;
    }

    private Query with(Predicate<Map<String, Object>> filter) {
        List<Predicate<Map<String, Object>>> all = new ArrayList<>(filters);
        all.add(filter);
        return new Query(firestore, collectionPath, all, limit);
    }

    public Query whereArrayContains(String field, Object value) {
        return with(data -> data.get(field) instanceof List && ((List<?>) data.get(field)).contains(value));
    }

    /**
     * A null value matches documents whose field is present and null.
     */
    public Query whereEqualTo(String field, Object value) {
        return with(data -> data.containsKey(field) && Objects.equals(data.get(field), value));
    }

    /**
     * Any value is accepted here, including zero or negatives, which make run return nothing;
     * Firestore's own limit throws IllegalArgumentException when the limit is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, collectionPath, filters, limit);
    }

    /**
     * Unlike Firestore, which delivers snapshots asynchronously, the first snapshot reaches the
     * listener before this method returns, and later ones run inside the set or delete call that
     * caused them.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(listener);
        firestore.register(registration);
        return registration;
    }

    private Map<String, Map<String, Object>> run() {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents(collectionPath).entrySet()) {
            if (result.size() < limit && filters.stream().allMatch(filter -> filter.test(document.getValue()))) {
                result.put(document.getKey(), document.getValue());
            }
        }
        return result;
    }

    /**
     * Keeps the last result it reported, and reports what entered, changed within or left it.
     */
    class Registration implements ListenerRegistration {
        private final EventListener<QuerySnapshot> listener;
        private Map<String, Map<String, Object>> last;

        Registration(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        boolean listensTo(String changedCollection) {
            return collectionPath.equals(changedCollection);
        }

        void refresh() {
            Map<String, Map<String, Object>> now = run();
            List<DocumentChange> changes = new ArrayList<>();
            Map<String, Map<String, Object>> before = last == null ? new LinkedHashMap<>() : last;
            for (Map.Entry<String, Map<String, Object>> old : before.entrySet()) {
                if (!now.containsKey(old.getKey())) {
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED, old.getValue()));
                }
            }
            for (Map.Entry<String, Map<String, Object>> document : now.entrySet()) {
                if (!before.containsKey(document.getKey())) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, document.getValue()));
                } else if (!before.get(document.getKey()).equals(document.getValue())) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document.getValue()));
                }
            }
            boolean first = last == null;
            last = now;
            if (first || !changes.isEmpty()) {
                // The error argument is always null here.
                listener.onEvent(new QuerySnapshot(changes), null);
            }
        }

        @Override
        public void remove() {
            firestore.unregister(this);
        }
    }
}
