// Stand-in for the Firebase Realtime Database SDK's FirebaseDatabase: one in-memory tree of values per process.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /** Path ("u/123") to the value set there. */
    final Map<String, Object> values = new HashMap<>();

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference(String path) { return new DatabaseReference(this, path); }
}
