// Stand-in for the Firebase Firestore SDK's CollectionReference: a collection of the Firestore stand-in's store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Map;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) { super(db, path); }

    public DocumentReference document(String id) { return new DocumentReference(db, path + "/" + id); }

    /** Stores data under a new random id. */
    public Task<DocumentReference> add(Object data) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 20; i++) id.append(chars.charAt(random.nextInt(chars.length())));
        DocumentReference ref = document(id.toString());
        db.write(ref.path, (Map<?, ?>) data, false, false, true);
        return FirebaseFirestore.done(ref, null);
    }
}
