// Stand-in for the Firebase Firestore SDK's DocumentSnapshot: a copy of a document read from the Firestore stand-in.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    final String path;
    final Map<String, Object> fields;

    DocumentSnapshot(String path, Map<String, Object> fields) {
        this.path = path;
        this.fields = fields;
    }

    public boolean exists() { return fields != null; }

    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }

    /** The fields, or null when the document does not exist. */
    public Map<String, Object> getData() { return fields == null ? null : FirebaseFirestore.copy(fields); }

    /** A field; "a.b" reads field b of map a. */
    public Object get(String field) {
        Object v = fields;
        for (String part : field.split("\\.")) {
            if (!(v instanceof Map)) return null;
            v = ((Map<?, ?>) v).get(part);
        }
        return v;
    }

    public Date getDate(String field) {
        Object v = get(field);
        return v instanceof Timestamp ? ((Timestamp) v).toDate() : (Date) v;
    }
}
