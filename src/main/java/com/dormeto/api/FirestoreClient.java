/*
 * Watches the Firestore "trips" collection for one trip that lists this driver in its
 * callingDriver array and has no driverId yet, and turns its snapshot changes into DormeToListener
 * calls. The Builder collects a context, a driver id and a listener. start() initialises a
 * FirebaseApp from the context and registers the query listener, and finish() removes that
 * registration, so finish() has an effect only after start(). ADDED changes lead to
 * onTripAvailable and REMOVED changes lead to onTripRemoved with the trip id; both drop documents
 * whose idTrip reads as 0.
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
    private final Context context;
    private final DormeToListener listener;

    private static final String TRIPS_COLLECTION = "trips";
    String driverId;
    ListenerRegistration listenerRegistration;


    /**
     * Reads idTrip as text (parsed, "42" gives 42), as a Long (narrowed with intValue, so values
     * beyond int range wrap) or otherwise cast to Integer. A missing key gives 0, and any other
     * type or unparsable text throws, is logged and also gives 0. Callers therefore treat 0 as "no
     * usable id".
     */
    private int getTripId(Map<String, Object> message) {
        try {
            Logger.log("Received: " + message.toString());
            Logger.log("Removed from firebase: " + message.get("idTrip"));
            Object idTripRaw = message.get("idTrip");
            Logger.log("ID TRIP " + idTripRaw);
            if (idTripRaw == null) return 0;
            if (idTripRaw instanceof String) {
                return Integer.parseInt((String)idTripRaw);
            } else if (idTripRaw instanceof Long) {
                return ((Long) idTripRaw).intValue();
            } else {
                return (Integer) idTripRaw;
            }
        } catch (Exception ex){
            Logger.log( "on Trip Removed idTripiNT", ex);
        }
        return 0;
    }

    private void onTripAdded(Map<String, Object> message) {
        // Caso seja uma nova viagem chamando um driver
        int idTrip = getTripId(message);
        // A document without a readable idTrip produces no callback.
        if (idTrip == 0) {
            return;
        }

        // tells to bubble button app a trip is available
        listener.onTripAvailable();
    }

    /**
     * The try keeps an exception thrown by the listener callback from reaching the snapshot
     * listener.
     */
    private void onTripRemoved(Map<String, Object> message) {
        //Caso tenha a viagem removida
        try {
            // tells to bubble button app a trip is no longer available
            int idTrip = getTripId(message);
            if (idTrip == 0) {
                return;
            }
            listener.onTripRemoved(idTrip);
        } catch (Exception ex) {
            Logger.log(  "on Trip Removed", ex);
        }
    }


    public void start (){
        // initializeApp returns null when no Firebase options can be read from the context's
        // resources; in that case nothing is registered and finish() stays a no-op.
        FirebaseApp app = FirebaseApp.initializeApp(context);
        if (app == null) return;

        FirebaseFirestore db = FirebaseFirestore.getInstance(app);
        CollectionReference collectionTrip = db.collection(TRIPS_COLLECTION);
        Logger.log("driverId: " + this.driverId);
        // Matches documents whose callingDriver array contains driverId and whose driverId field
        // is null, at most one at a time. Because of limit(1), a trip that stops matching (for
        // example once a driver is set) arrives as REMOVED, and the next matching trip can then
        // arrive as ADDED.
        listenerRegistration = collectionTrip
                .whereArrayContains("callingDriver", this.driverId)
                .whereEqualTo("driverId", null)        // valor do campo é null
                .limit(1)
                .addSnapshotListener((queryDocumentSnapshots, error) -> {
                    // When error is non-null the snapshot is null, so changes are read only on
                    // success; errors are otherwise dropped silently.
                    if (error == null){
                        Logger.log("Start firestore listener");
                        // The first snapshot reports the trip that already matches as ADDED, so a
                        // trip pending at start() also triggers onTripAvailable.
                        for (DocumentChange change : queryDocumentSnapshots.getDocumentChanges()) {
                            Map<String, Object> eventMap = change.getDocument().getData();
                            Logger.log(change.getType().toString());
                            switch (change.getType()) {
                                case ADDED:
                                    Logger.log("added");
                                    onTripAdded(eventMap);
                                    break;
                                // Modifications that keep the document inside the query are
                                // ignored.
                                case MODIFIED:
                                    break;
                                case REMOVED:
                                    Logger.log("removed");
                                    onTripRemoved(eventMap);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Before start() the registration is null and nothing happens. The field keeps the removed
     * registration afterwards.
     */
    public void finish (){
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
    }

    /**
     * The Builder is the only way in; values are not checked, so a null driverId goes into the
     * query unchanged.
     */
    private FirestoreClient(final Builder builder) {
        context = builder.context;
        driverId = builder.driverId;
        listener = builder.listener;
    }


    @SuppressWarnings("unused")
    public static final class Builder {
        private Context context;
        private String driverId;
        private DormeToListener listener;

        public FirestoreClient build() {
            return new FirestoreClient( this);
        }

        public Builder context(Context val) {
            context = val;
            return this;
        }

        public Builder driverId(String val) {
            driverId = val;
            return this;
        }

        public Builder listener(DormeToListener val) {
            listener = val;
            return this;
        }
    }
}
