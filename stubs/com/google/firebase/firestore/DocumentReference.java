// Stand-in for the Firestore SDK (not served here): a small in-memory replacement of the members
// FirestoreClient calls.
package com.google.firebase.firestore;

import java.util.Map;

/**
 * Writes feed the in-memory database, and every listening query of the collection is re-run.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    /**
     * Returns no Task, unlike Firestore.
     */
    public void set(Map<String, Object> data) {
        firestore.write(collectionPath, id, data);
    }

    public void delete() {
        firestore.write(collectionPath, id, null);
    }
}
