// Stand-in for the Firebase Authentication SDK, which no registry here serves: the result of a sign-in.
package com.google.firebase.auth;

/**
 * Empty, unlike the SDK's AuthResult, which offers getUser and getCredential.
 */
public interface AuthResult {
}
