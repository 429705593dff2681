// Stand-in for the Firebase Firestore SDK's QueryDocumentSnapshot: an existing document in a query result of the Firestore stand-in.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String path, Map<String, Object> fields) { super(path, fields); }
}
