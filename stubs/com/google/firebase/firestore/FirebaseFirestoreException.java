// Stand-in for the Firestore SDK (not served here): a small in-memory replacement of the members
// FirestoreClient calls.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
