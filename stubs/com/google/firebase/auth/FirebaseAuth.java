// Stand-in for the Firebase Authentication SDK, which no registry here serves: a plain local
// anonymous sign-in with only the calls editorP makes.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    /**
     * Works without an initialized FirebaseApp, unlike the SDK, whose getInstance then throws.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null until a sign-in succeeds. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Makes a new anonymous user current; listeners of the task are called on the main thread. */
    public synchronized Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult() {});
    }
}
