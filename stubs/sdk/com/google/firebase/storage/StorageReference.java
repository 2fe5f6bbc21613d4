// Stand-in for Firebase Storage's StorageReference (see FirebaseStorage.java): a path in the bucket.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {
    final FirebaseStorage storage;
    final String path;
    // set when an upload to this reference succeeds
    String downloadUrl;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, () -> bytes);
    }

    /** The file's bytes are read through the ContentResolver when the upload runs. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, () -> {
            InputStream in = storage.context.getContentResolver().openInputStream(uri);
            if (in == null) throw new FileNotFoundException(uri.toString());
            try (InputStream stream = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
                return out.toByteArray();
            }
        });
    }

    /**
     * The SDK asks the server for any stored object's URL; here a URL exists only after an upload
     * through this very reference object has succeeded, else the task fails at once.
     */
    public Task<Uri> getDownloadUrl() {
        if (downloadUrl == null) return Tasks.forException(new IOException("Object does not exist at location: /" + path));
        return Tasks.forResult(Uri.parse(downloadUrl));
    }
}
