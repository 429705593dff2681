// Stand-in for the Firebase Firestore SDK's DocumentReference: a document of the Firestore stand-in's store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }

    public CollectionReference collection(String name) { return new CollectionReference(db, path + "/" + name); }

    public Task<DocumentSnapshot> get() { return FirebaseFirestore.done(db.read(path), null); }

    /** Replaces the document; a create-only document that exists fails as the server rules do. */
    public Task<Void> set(Object data) { return FirebaseFirestore.done(null, db.write(path, (Map<?, ?>) data, false, false, false)); }

    /** Changes the given fields; fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) { return FirebaseFirestore.done(null, db.write(path, data, true, true, true)); }

    public Task<Void> delete() {
        db.delete(path);
        return FirebaseFirestore.done(null, null);
    }
}
