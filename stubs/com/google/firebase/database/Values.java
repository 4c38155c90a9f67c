// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): turns written values into the
// database's JSON types (Map, String, Long, Double, Boolean) and reads them back as the caller's class.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

final class Values {
    private static final Gson GSON = new Gson();

    private Values() {
    }

    /** Null for "absent"; empty maps/lists are absent too, as in the real database. */
    static Object normalize(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character) return value.toString();
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0E15) return (long) d;
            return d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            return fromJson(GSON.toJsonTree(value));
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        // A model object: its fields, as the real client maps a bean.
        return fromJson(GSON.toJsonTree(value));
    }

    static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            return normalize(p.getAsDouble() == Math.rint(p.getAsDouble()) ? (Object) p.getAsLong() : (Object) p.getAsDouble());
        }
        Map<String, Object> out = new LinkedHashMap<>();
        // Lists and arrays are stored as maps keyed by index, and as(value, Object.class) gives
        // back that map, unlike the real client, whose getValue() returns a List when the keys
        // look like array indexes.
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                Object v = fromJson(a.get(i));
                if (v != null) out.put(String.valueOf(i), v);
            }
        } else {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                Object v = fromJson(en.getValue());
                if (v != null) out.put(en.getKey(), v);
            }
        }
        return out.isEmpty() ? null : out;
    }

    static JsonElement toJson(Object value) {
        if (value == null) return com.google.gson.JsonNull.INSTANCE;
        if (value instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                o.add(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return o;
        }
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        return new JsonPrimitive(String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    static Object deepCopy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                out.put(e.getKey(), deepCopy(e.getValue()));
            }
            return out;
        }
        return node;
    }

    /** Reads a stored value as clazz: boxed primitives and String convert as the real client does. */
    @SuppressWarnings("unchecked")
    static <T> T as(Object value, Class<T> clazz) {
        if (value == null) return null;
        try {
            if (clazz == Object.class) return (T) value;
            if (clazz == String.class) {
                if (value instanceof String) return (T) value;
                throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to String");
            }
            // A number outside the int range wraps silently through intValue() in this stub,
            // unlike the real client's mapper, which throws a DatabaseException for a value
            // outside the 32-bit range.
            if (clazz == Integer.class || clazz == int.class) return (T) (Integer) toNumber(value).intValue();
            if (clazz == Long.class || clazz == long.class) return (T) (Long) toNumber(value).longValue();
            if (clazz == Double.class || clazz == double.class) return (T) (Double) toNumber(value).doubleValue();
            if (clazz == Float.class || clazz == float.class) return (T) (Float) toNumber(value).floatValue();
            if (clazz == Boolean.class || clazz == boolean.class) {
                if (value instanceof Boolean) return (T) value;
                throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to boolean");
            }
            if (clazz.isInstance(value)) return (T) value;
            // Model classes are read and written through Gson in this stub, which sets fields
            // directly, private ones included, and needs no no-argument constructor. The real
            // client maps public fields and getters/setters, and throws when the class has no
            // no-argument constructor.
            return GSON.fromJson(toJson(value), clazz);
        } catch (DatabaseException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to convert value to " + clazz.getName() + ": " + e.getMessage());
        }
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) return (Number) value;
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to a number");
    }
}
