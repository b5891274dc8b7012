// Stand-in for the Firestore SDK (not served here): a small in-memory replacement of the members
// FirestoreClient calls.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Holds the documents of each collection, ordered by id, and re-runs every listening query of a
 * collection on each write to it.
 */
public class FirebaseFirestore {
    private static final Map<FirebaseApp, FirebaseFirestore> INSTANCES = new WeakHashMap<>();

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Query.Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app, a -> new FirebaseFirestore());
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized Map<String, Map<String, Object>> documents(String collectionPath) {
        return new TreeMap<>(collections.computeIfAbsent(collectionPath, c -> new TreeMap<>()));
    }

    synchronized void write(String collectionPath, String id, Map<String, Object> data) {
        Map<String, Map<String, Object>> documents = collections.computeIfAbsent(collectionPath, c -> new TreeMap<>());
        if (data == null) {
            documents.remove(id);
        } else {
            documents.put(id, new HashMap<>(data));
        }
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            if (registration.listensTo(collectionPath)) {
                registration.refresh();
            }
        }
    }

    synchronized void register(Query.Registration registration) {
        registrations.add(registration);
        // Listeners run synchronously inside write and register, unlike Firestore, which delivers
        // snapshots asynchronously on the main thread.
        registration.refresh();
    }

    synchronized void unregister(Query.Registration registration) {
        registrations.remove(registration);
    }
}
