/*
 * Watches the Firestore trips collection for a trip offered to one driver and turns document
 * changes into listener callbacks. start() opens a snapshot listener on a query that keeps at most
 * one document whose callingDriver array holds the driver id and whose driverId is null. An ADDED
 * change calls onTripAvailable and a REMOVED change calls onTripRemoved with the trip id.
 * getTripId turns the idTrip field into an int, with 0 meaning no usable id, and both handlers
 * drop such changes. finish() detaches the listener that start() stored, so it has an effect only
 * after start; instances come from Builder.
 */
package com.dormeto.api;

import android.content.Context;

import com.dormeto.listener.DormeToListener;
import com.dormeto.utils.Logger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.Map;

public class FirestoreClient {
    ListenerRegistration listenerRegistration;
    private final Context context;
    private final DormeToListener listener;
    String driverId;

    private static final String TRIPS_COLLECTION = "trips";

    /**
     * Yields 0 for a missing, unparseable or unsupported id. A String such as "17" gives 17, while
     * "x" throws inside the try and gives 0. A Long is cut to int. Any other type goes through the
     * int cast, so an Integer unboxes and a Double fails the cast and gives 0.
     */
    private int getTripId(Map<String, Object> trip) {
        try {
            Logger.log("Received: " + trip.toString());
            Logger.log("Removed from firebase: " + trip.get("idTrip"));

            Object tripIdObject = trip.get("idTrip");
            Logger.log("ID TRIP " + tripIdObject);
            if (tripIdObject == null) {
                return 0;
            } else if (tripIdObject instanceof String) {
                return Integer.parseInt((String) tripIdObject);
            } else if (tripIdObject instanceof Long) {
                return ((Long) tripIdObject).intValue();
            }
            return (int) tripIdObject;
        } catch (Exception e) {
            Logger.log("on Trip Removed idTripiNT", e);
            return 0;
        }
    }

    private void onTripAdded(Map<String, Object> trip) {
        int id = getTripId(trip);

        if (id == 0) {
            return;
        }
        listener.onTripAvailable();
    }

    private void onTripRemoved(Map<String, Object> trip) {
        try {
            int id = getTripId(trip);

            if (id == 0) {
                return;
            }

            listener.onTripRemoved(id);
        } catch (Exception e) {
            Logger.log("on Trip Removed", e);
        }
    }

    /**
     * Iniciar a lógica de escuta de viagens da plataforma
     */
    public void start() {
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context);

        if (firebaseApp == null)
            return;

        CollectionReference tripsRef = FirebaseFirestore.getInstance(firebaseApp).collection(TRIPS_COLLECTION);

        Logger.log("driverId: " + this.driverId);
        // With limit(1) the result holds one document. When that trip stops matching, for instance
        // once its driverId is set, Firestore reports it as REMOVED, while MODIFIED changes fall
        // through the switch unhandled.
        listenerRegistration = tripsRef.whereArrayContains("callingDriver", this.driverId).whereEqualTo("driverId", null).limit(1).addSnapshotListener((snapshots, e) -> {
            // Listener errors are logged; snapshots is null in that case, so returning early
            // avoids a crash.
            if (e != null) {
                Logger.log("firestore listener error", e);
                return;
            }

            Logger.log("Start firestore listener");

            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                Logger.log(dc.getType().toString());

                switch (dc.getType()) {
                    case ADDED:
                        Logger.log("added");
                        onTripAdded(dc.getDocument().getData());
                        break;
                    case REMOVED:
                        Logger.log("removed");
                        onTripRemoved(dc.getDocument().getData());
                        break;
                }
            }
        });
    }

    /**
     * Finalizar a lógica de escuta de viagens da plataforma
     */
    public void finish() {
        // Null until start() has registered a listener, including when start() returned early
        // because Firebase could not be initialized.
        if (listenerRegistration != null)
            listenerRegistration.remove();
    }

    private FirestoreClient(Builder builder) {
        context = builder.context;
        this.driverId = builder.driverId;
        listener = builder.listener;
    }

    public static final class Builder {
        private Context context;
        private DormeToListener listener;
        private String driverId;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder driverId(String driverId) {
            this.driverId = driverId;
            return this;
        }

        public Builder listener(DormeToListener dormeToListener) {
            this.listener = dormeToListener;
            return this;
        }

        public FirestoreClient build() {
            return new FirestoreClient(this);
        }
    }
}
