// Stand-in for the Firestore SDK (not served here): a small in-memory replacement of the members
// FirestoreClient calls.
package com.google.firebase.firestore;

import java.util.Map;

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
