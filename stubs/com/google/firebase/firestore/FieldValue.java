// Stand-in for the Firebase Firestore SDK's FieldValue: write markers the Firestore stand-in resolves when it stores a document.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public class FieldValue {
    final List<Object> union;
    final boolean remove;
    final Long increment;

    private FieldValue(List<Object> union, boolean remove, Long increment) {
        this.union = union;
        this.remove = remove;
        this.increment = increment;
    }

    /** The time of the write, stored as a Timestamp. */
    public static FieldValue serverTimestamp() { return new FieldValue(null, false, null); }

    /** Adds the elements not yet in the stored array. */
    public static FieldValue arrayUnion(Object... elements) { return new FieldValue(Arrays.asList(elements), false, null); }

    /** Takes every instance of the elements out of the stored array. */
    public static FieldValue arrayRemove(Object... elements) { return new FieldValue(Arrays.asList(elements), true, null); }

    /** Adds to the stored number; a missing one counts as 0. */
    public static FieldValue increment(long l) { return new FieldValue(null, false, l); }
}
