// Stand-in for the Firebase Firestore SDK's FirebaseFirestore: one in-memory document store per app process. Writes apply at
// once; their results and reads come back as gms Tasks completed on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.StandIn;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static Object instanceApp;
    /** Document path ("c/x/m/y") to its fields. */
    final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();

    /** The store of the running app process (a new Application, as in each Robolectric test, starts empty). */
    public static synchronized FirebaseFirestore getInstance() {
        Object app = StandIn.app();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseFirestore();
            instanceApp = app;
        }
        return instance;
    }

    public CollectionReference collection(String path) { return new CollectionReference(this, path); }

    public WriteBatch batch() { return new WriteBatch(this); }

    static <T> Task<T> done(T result, Exception error) { return StandIn.done(result, error); }

    /**
     * The server rules the app relies on: these documents may be created but not overwritten (codes, insta names,
     * invites, the feed percentile, the start coins, chat requests).
     */
    static FirebaseFirestoreException.Code createOnly(String path) {
        String[] parts = path.split("/");
        StringBuilder shape = new StringBuilder();
        for (int i = 0; i < parts.length; i += 2) shape.append(parts[i]).append("/*/");
        switch (shape.toString()) {
            case "i/*/": case "co/*/in/*/": return FirebaseFirestoreException.Code.ALREADY_EXISTS;
            case "s/*/": case "m/*/": case "h/*/s/*/": case "sc/*/": case "a/*/a/*/": return FirebaseFirestoreException.Code.PERMISSION_DENIED;
            default: return null;
        }
    }

    /** Stores data at path (merged into the old fields or replacing them); fails the way the server would. */
    synchronized FirebaseFirestoreException write(String path, Map<?, ?> data, boolean merge, boolean mustExist, boolean mayExist) {
        Map<String, Object> old = docs.get(path);
        if (mustExist && old == null) return new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
        FirebaseFirestoreException.Code denied = createOnly(path);
        if (!mayExist && old != null && denied != null) return new FirebaseFirestoreException("Document exists: " + path, denied);
        Map<String, Object> fields = merge && old != null ? old : new HashMap<>();
        for (Map.Entry<?, ?> e : data.entrySet()) fields.put(String.valueOf(e.getKey()), resolve(e.getValue(), fields.get(String.valueOf(e.getKey()))));
        docs.put(path, fields);
        return null;
    }

    synchronized void delete(String path) { docs.remove(path); }

    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> fields = docs.get(path);
        return new DocumentSnapshot(path, fields == null ? null : copy(fields));
    }

    /** The documents directly inside a collection. */
    synchronized List<QueryDocumentSnapshot> list(String collection) {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        String prefix = collection + "/";
        for (Map.Entry<String, Map<String, Object>> e : docs.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) break;
            if (e.getKey().indexOf('/', prefix.length()) < 0) out.add(new QueryDocumentSnapshot(e.getKey(), copy(e.getValue())));
        }
        return out;
    }

    /** A value as stored: markers resolved, Date as Timestamp, whole numbers as Long, Float as Double, copies of maps/lists. */
    @SuppressWarnings("unchecked")
    static Object resolve(Object v, Object old) {
        if (v instanceof FieldValue) {
            FieldValue f = (FieldValue) v;
            if (f.increment != null) return (old instanceof Number ? ((Number) old).longValue() : 0L) + f.increment;
            if (f.union == null) return Timestamp.now();
            List<Object> list = old instanceof List ? new ArrayList<>((List<Object>) old) : new ArrayList<>();
            for (Object o : f.union) {
                Object r = resolve(o, null);
                if (f.remove) list.removeAll(Collections.singleton(r));
                else if (!list.contains(r)) list.add(r);
            }
            return list;
        }
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), resolve(e.getValue(), null));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(resolve(o, null));
            return l;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> fields) { return (Map<String, Object>) resolve(fields, null); }
}
