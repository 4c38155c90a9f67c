// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which can't reach
// a Firebase project here. A small working replacement: one in-memory JSON tree per process, references by
// path, updateChildren/removeValue with completion listeners, orderByChild queries, and value listeners that
// fire on the main thread whenever the data under their path changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** The whole tree: nested Map<String,Object> with String, Long, Double, Boolean leaves. */
    final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
    }

    /**
     * This stub needs no FirebaseApp and keeps all data in memory for the process, whereas
     * Firebase's getInstance throws when no default FirebaseApp has been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Path.normalize(path));
    }

    // ---- tree access -------------------------------------------------------------------------

    synchronized Object read(String path) {
        Object node = root;
        for (String key : Path.segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
            if (node == null) return null;
        }
        return Values.deepCopy(node);
    }

    /** Writes value (null removes) at path, pruning emptied parents, then tells the listeners. */
    void write(Map<String, Object> updates) {
        synchronized (this) {
            for (Map.Entry<String, Object> e : updates.entrySet()) {
                writeOne(Path.normalize(e.getKey()), Values.normalize(e.getValue()));
            }
        }
        dispatchChanges();
    }

    @SuppressWarnings("unchecked")
    private void writeOne(String path, Object value) {
        List<String> keys = Path.segments(path);
        if (keys.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        Map<String, Object> node = root;
        List<Map<String, Object>> parents = new ArrayList<>();
        for (int i = 0; i < keys.size() - 1; i++) {
            Object child = node.get(keys.get(i));
            if (!(child instanceof Map)) {
                if (value == null) return;
                child = new LinkedHashMap<String, Object>();
                node.put(keys.get(i), child);
            }
            parents.add(node);
            node = (Map<String, Object>) child;
        }
        String last = keys.get(keys.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value);
        }
        // A node left without children no longer exists.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(keys.get(i));
            node = parents.get(i);
        }
    }

    // ---- listeners ---------------------------------------------------------------------------

    void addValueListener(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, once);
        synchronized (this) {
            registrations.add(registration);
        }
        mainHandler.post(() -> deliver(registration, true));
    }

    synchronized void removeValueListener(Query query, ValueEventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(query.path)) {
                r.removed = true;
                it.remove();
            }
        }
    }

    private void dispatchChanges() {
        List<Registration> copy;
        synchronized (this) {
            copy = new ArrayList<>(registrations);
        }
        for (Registration r : copy) {
            mainHandler.post(() -> deliver(r, false));
        }
    }

    private void deliver(Registration r, boolean first) {
        if (r.removed) return;
        Object value = read(r.query.path);
        if (!first && r.delivered && Objects.equals(value, r.lastValue)) return;
        if (first && r.delivered) return;
        r.delivered = true;
        r.lastValue = value;
        if (r.once) {
            removeValueListener(r.query, r.listener);
        }
        r.listener.onDataChange(new DataSnapshot(r.query.getRef(), value, r.query.orderByChildKey));
    }

    void postCompletion(DatabaseReference.CompletionListener listener, DatabaseReference ref) {
        if (listener != null) {
            // The error passed here is always null, so every write in this stub reports success;
            // the Firebase client passes a DatabaseError when the server rejects a write.
            mainHandler.post(() -> listener.onComplete(null, ref));
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        boolean delivered;
        boolean removed;
        Object lastValue;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
