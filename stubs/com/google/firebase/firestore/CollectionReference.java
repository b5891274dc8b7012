// Stand-in for the Firestore SDK (not served here): a small in-memory replacement of the members
// FirestoreClient calls.
package com.google.firebase.firestore;

import java.util.ArrayList;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath, new ArrayList<>(), Long.MAX_VALUE);
    }

    /**
     * Firestore rejects a null id; nothing is checked here.
     */
    public DocumentReference document(String id) {
        return new DocumentReference(firestore, collectionPath, id);
    }
}
