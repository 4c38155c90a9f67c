// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): a path in the in-memory tree.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, Path.child(path, pathString));
    }

    public String getKey() {
        List<String> keys = Path.segments(path);
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    /** Writes each key (a child path) of [update] below this location; the other children stay. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(Path.child(path, e.getKey()), e.getValue());
        }
        db.write(writes);
        db.postCompletion(listener, this);
    }

    public void updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
    }

    public void removeValue(CompletionListener listener) {
        Map<String, Object> writes = new HashMap<>();
        writes.put(path, null);
        db.write(writes);
        db.postCompletion(listener, this);
    }

    /** The write is done in memory before this returns, so the returned Task is already complete. */
    public com.google.android.gms.tasks.Task<Void> removeValue() {
        removeValue(null);
        return com.google.android.gms.tasks.Tasks.forResult(null);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "stub-rtdb:/" + path;
    }
}
