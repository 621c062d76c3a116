// Stand-in for the Firebase Realtime Database SDK, which no registry here serves: the in-memory
// tree never cancels a read, so nothing makes one.
package com.google.firebase.database;

/**
 * Empty, unlike the SDK's DatabaseError, which carries getCode and getMessage.
 */
public class DatabaseError {
}
