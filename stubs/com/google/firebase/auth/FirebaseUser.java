// Stand-in for the Firebase Authentication SDK, which no registry here serves: a signed-in user.
package com.google.firebase.auth;

/**
 * Empty, unlike the SDK's abstract FirebaseUser with getUid and other getters.
 */
public class FirebaseUser {
}
