// Stand-in for the Firebase Storage SDK's StorageTask: a finished Storage stand-in operation whose listeners run on the main thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import standin.StandIn;

public abstract class StorageTask<R> {
    private final Task<R> task;

    StorageTask(Task<R> task) { this.task = task; }

    static <T> Task<T> done(T result, Exception error) { return StandIn.done(result, error); }

    public StorageTask<R> addOnSuccessListener(OnSuccessListener<? super R> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public StorageTask<R> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }
}
