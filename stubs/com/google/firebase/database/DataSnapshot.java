// Stand-in for the Firebase Realtime Database SDK, which no registry here serves: the value found
// at a path of the in-memory tree.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Looks only at direct keys, whereas the SDK also accepts slash-separated paths.
     */
    public boolean hasChild(String name) {
        return value instanceof Map && ((Map<?, ?>) value).containsKey(name);
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(hasChild(name) ? ((Map<?, ?>) value).get(name) : null);
    }

    public <T> T getValue(Class<T> type) {
        // A stored value of another type throws ClassCastException here, whereas the SDK converts
        // where it can or throws DatabaseException.
        return type.cast(value);
    }
}
