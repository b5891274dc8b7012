// Stand-in for the Firestore SDK (not served here): a small in-memory replacement of the members
// FirestoreClient calls.
package com.google.firebase;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One app per application context, so each application gets its own in-memory database.
 */
public class FirebaseApp {
    private static final Map<Context, FirebaseApp> APPS = new WeakHashMap<>();

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never null here, unlike Firebase without options.
        return APPS.computeIfAbsent(context.getApplicationContext(), c -> new FirebaseApp());
    }
}
