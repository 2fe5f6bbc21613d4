// Stand-in for Firebase Storage (com.google.firebase.storage), which no registry here serves. Uploads go to the
// backend replacement over HTTP (see UploadTask.java), which keeps each object and serves it back at the
// download URL it answers. Like the SDK, it takes its context from the default FirebaseApp.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final Context context;

    private FirebaseStorage(Context context) { this.context = context; }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage(FirebaseApp.getInstance().getApplicationContext());
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }
}
