// Stand-in for the Firebase Firestore SDK's WriteBatch: deletes collected and applied together by the Firestore stand-in.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<String> deletes = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) { this.db = db; }

    public WriteBatch delete(DocumentReference document) {
        deletes.add(document.path);
        return this;
    }

    public Task<Void> commit() {
        for (String path : deletes) db.delete(path);
        return FirebaseFirestore.done(null, null);
    }
}
