// Stand-in for the Firebase Storage SDK, which no registry here serves: files in one folder on disk,
// with only the calls editorP makes.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    /**
     * Files live in the system temp folder and stay there between runs, unlike the SDK, which
     * stores them in a cloud bucket.
     */
    private final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(new File(root, path));
    }
}
