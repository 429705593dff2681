// Stand-in for the Firebase Realtime Database SDK's DatabaseReference: a path of the Database stand-in's tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String child) { return new DatabaseReference(db, path + "/" + child); }

    /** Replaces the value at this path and below; null removes it. */
    public Task<Void> setValue(Object value) {
        synchronized (db) {
            db.values.keySet().removeIf(k -> k.equals(path) || k.startsWith(path + "/"));
            if (value != null) db.values.put(path, value);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }
}
