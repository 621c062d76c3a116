// Stand-in for the Firebase Realtime Database SDK, which no registry here serves: a path in the
// in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        // Takes the name as one segment without checks, whereas the SDK splits on slashes and
        // rejects names with characters such as . # $ [ ].
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = name;
        return new DatabaseReference(database, childPath);
    }

    /** Stores the value at this path, making the parents. */
    public void setValue(Object value) {
        synchronized (database) {
            database.tree = with(database.tree, 0, value);
        }
    }

    private Object with(Object node, int depth, Object value) {
        if (depth == path.length) {
            return value;
        }
        Map<String, Object> copy = new HashMap<>();
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        copy.put(path[depth], with(copy.get(path[depth]), depth + 1, value));
        return copy;
    }

    /** Hands the listener, on the main thread, what is stored at this path now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // Reads the tree as it is at the call, and onCancelled is never called.
        Object node = database.tree;
        for (String name : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        DataSnapshot snapshot = new DataSnapshot(node);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
