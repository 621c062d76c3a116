// Stand-in for the Firebase Realtime Database SDK, which no registry here serves: one in-memory
// tree per process, with only the calls editorP makes.
package com.google.firebase.database;

import java.util.HashMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /** The whole tree: nested maps that are replaced, never changed, so a snapshot keeps its values. */
    volatile Object tree = new HashMap<String, Object>();

    /**
     * Needs no FirebaseApp and contacts no server, unlike the SDK, so the data is lost when the
     * process ends.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }
}
