// Stand-in for the Firebase Realtime Database SDK's DatabaseReference: a path of the Database stand-in's tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import standin.StandIn;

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
        return StandIn.done(null, null);
    }
}
