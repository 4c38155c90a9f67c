// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): an immutable copy of the data at a
// location. Children come in the database's order: by key (integer keys first, numerically), or by the
// value of a child when the query was ordered with orderByChild.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final String orderByChild;

    DataSnapshot(DatabaseReference ref, Object value, String orderByChild) {
        this.ref = ref;
        this.value = value;
        this.orderByChild = orderByChild;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    /** The data as Map/String/Long/Double/Boolean (null when absent). */
    public Object getValue() {
        return Values.deepCopy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return Values.as(value, valueType);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : Path.segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node, null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (!(value instanceof Map)) return out;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            out.add(new DataSnapshot(ref.child(String.valueOf(e.getKey())), e.getValue(), null));
        }
        Collections.sort(out, (a, b) -> {
            if (orderByChild != null) {
                int c = compareValues(a.child(orderByChild).value, b.child(orderByChild).value);
                if (c != 0) return c;
            }
            return compareKeys(a.getKey(), b.getKey());
        });
        return out;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int compareKeys(String a, String b) {
        Long ia = asIntKey(a), ib = asIntKey(b);
        if (ia != null && ib != null) return Long.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    }

    private static Long asIntKey(String key) {
        // Keys of up to ten digits count as integer keys here, so a key such as "3000000000",
        // beyond the 32-bit range, still sorts numerically before text keys. Firebase orders only
        // keys that fit a 32-bit integer this way.
        if (key == null || !key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        return Long.parseLong(key);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
