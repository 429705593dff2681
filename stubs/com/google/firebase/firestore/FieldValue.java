// Stand-in for the Firebase Firestore SDK's FieldValue: write markers the Firestore stand-in resolves when it stores a document.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public class FieldValue {
    final List<Object> union;

    private FieldValue(List<Object> union) { this.union = union; }

    /** The time of the write, stored as a Timestamp. */
    public static FieldValue serverTimestamp() { return new FieldValue(null); }

    /** Adds the elements not yet in the stored array. */
    public static FieldValue arrayUnion(Object... elements) { return new FieldValue(Arrays.asList(elements)); }
}
