// Stand-in for the Firestore SDK (not served here): a small in-memory replacement of the members
// FirestoreClient calls.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class QueryDocumentSnapshot {
    private final Map<String, Object> data;

    QueryDocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return new HashMap<>(data);
    }
}
