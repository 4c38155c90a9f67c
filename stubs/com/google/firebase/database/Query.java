// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): a location plus an optional child
// ordering; value listeners attach to it.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase db;
    final String path;
    final String orderByChildKey;

    Query(FirebaseDatabase db, String path, String orderByChildKey) {
        this.db = db;
        this.path = path;
        this.orderByChildKey = orderByChildKey;
    }

    /** The same location, its children ordered by the value of their child [key]. */
    public Query orderByChild(String key) {
        return new Query(db, path, Path.normalize(key));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addValueListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeValueListener(this, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }
}
