// Stand-in for the Firestore SDK (not served here): a small in-memory replacement of the members
// FirestoreClient calls.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {
    private final List<DocumentChange> documentChanges;

    QuerySnapshot(List<DocumentChange> documentChanges) {
        this.documentChanges = documentChanges;
    }

    public List<DocumentChange> getDocumentChanges() {
        return documentChanges;
    }
}
