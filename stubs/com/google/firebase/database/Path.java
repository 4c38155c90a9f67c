// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): path helpers.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

final class Path {
    private Path() {
    }

    static String normalize(String path) {
        if (path == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return sb.toString();
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : normalize(path).split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    static String child(String parent, String child) {
        String c = normalize(child);
        if (c.isEmpty()) throw new DatabaseException("Invalid child path: " + child);
        for (String s : segments(c)) {
            if (s.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + child
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
        return parent.isEmpty() ? c : parent + "/" + c;
    }
}
