// Stand-in for the Firebase Firestore SDK's QuerySnapshot: the documents a query of the Firestore stand-in found, in order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) { this.documents = documents; }

    public List<DocumentSnapshot> getDocuments() { return new ArrayList<>(documents); }

    @Override public Iterator<QueryDocumentSnapshot> iterator() { return documents.iterator(); }
}
