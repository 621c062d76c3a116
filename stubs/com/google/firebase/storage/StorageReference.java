// Stand-in for the Firebase Storage SDK, which no registry here serves: a file under the folder of
// FirebaseStorage. Listeners of the tasks it returns are called on the main thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String name) {
        return new StorageReference(new File(file, name));
    }

    public UploadTask putBytes(byte[] bytes) {
        // Writes synchronously and returns a finished task, whereas the SDK uploads in the
        // background; any write error becomes a failed task.
        return upload(() -> bytes);
    }

    public UploadTask putFile(Uri uri) {
        // Reads only the URI's path from disk, so content: URIs, which the SDK opens through the
        // ContentResolver, fail here.
        return upload(() -> Files.readAllBytes(Paths.get(uri.getPath())));
    }

    private UploadTask upload(Callable<byte[]> bytes) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes.call());
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(this)));
        } catch (Exception e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** The stored file's file: URI; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        // The SDK gives an https download URL instead.
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file))
                : Tasks.forException(new FileNotFoundException(file.getPath()));
    }
}
