// Stand-in for the Firebase Realtime Database SDK, which no registry here serves.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    /**
     * The reference in this package never calls this, because its reads cannot fail.
     */
    void onCancelled(DatabaseError databaseError);
}
