// Stand-in for Firebase Storage's StorageTask (see FirebaseStorage.java): the listeners the app chains, all
// called on the main thread. The task is in progress until it has succeeded or failed.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageTask<ResultT> {
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<>();

    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    public boolean isInProgress() {
        return !source.getTask().isComplete();
    }

    /** Called on the main thread. */
    void notifyProgress(ResultT snapshot) {
        for (OnProgressListener<? super ResultT> listener : new ArrayList<>(progressListeners)) listener.onProgress(snapshot);
    }
}
