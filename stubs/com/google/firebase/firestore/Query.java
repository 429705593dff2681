// Stand-in for the Firebase Firestore SDK's Query: filters, ordering, a cursor and a limit, run over one collection of the
// Firestore stand-in's store. Ranges and ordering compare values the way Firestore orders types.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters = new ArrayList<>(); // {field, op, value}
    private final List<Object[]> orders = new ArrayList<>(); // {field, Direction}
    private long limit = -1;
    private DocumentSnapshot after;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query with(Object[] filter, Object[] order) {
        Query q = new Query(db, path);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.limit = limit;
        q.after = after;
        if (filter != null) q.filters.add(filter);
        if (order != null) q.orders.add(order);
        return q;
    }

    public Query whereEqualTo(String field, Object value) { return with(new Object[]{field, "==", value}, null); }
    public Query whereGreaterThan(String field, Object value) { return with(new Object[]{field, ">", value}, null); }
    public Query whereLessThan(String field, Object value) { return with(new Object[]{field, "<", value}, null); }
    public Query whereIn(String field, List<?> values) { return with(new Object[]{field, "in", values}, null); }
    public Query whereArrayContains(String field, Object value) { return with(new Object[]{field, "contains", value}, null); }
    public Query whereArrayContainsAny(String field, List<?> values) { return with(new Object[]{field, "containsAny", values}, null); }
    public Query orderBy(String field, Direction direction) { return with(null, new Object[]{field, direction}); }

    /**
     * A limit of 0 or below is accepted here (-1 means none), unlike the SDK, which throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        Query q = with(null, null);
        q.limit = limit;
        return q;
    }

    /** Starts after the given document's place in this query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = with(null, null);
        q.after = snapshot;
        return q;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (QueryDocumentSnapshot d : db.list(path)) if (matches(d)) found.add(d);
        Comparator<DocumentSnapshot> order = (a, b) -> {
            for (Object[] o : orders) {
                int c = compare(a.get((String) o[0]), b.get((String) o[0]));
                if (c != 0) return o[1] == Direction.DESCENDING ? -c : c;
            }
            int c = a.getId().compareTo(b.getId());
            return !orders.isEmpty() && orders.get(orders.size() - 1)[1] == Direction.DESCENDING ? -c : c;
        };
        Collections.sort(found, order);
        // A snapshot of a missing document is ignored here, unlike the SDK, which throws
        // IllegalArgumentException when startAfter gets one.
        if (after != null && after.exists()) found.removeIf(d -> order.compare(d, after) <= 0);
        if (limit >= 0 && found.size() > limit) found = new ArrayList<>(found.subList(0, (int) limit));
        return FirebaseFirestore.done(new QuerySnapshot(found), null);
    }

    private boolean matches(DocumentSnapshot d) {
        for (Object[] o : orders) if (d.get((String) o[0]) == null) return false;
        for (Object[] f : filters) {
            Object v = d.get((String) f[0]);
            Object want = FirebaseFirestore.resolve(f[2], null);
            // A field holding null never matches here, so whereEqualTo with null finds nothing,
            // unlike the SDK, which matches fields that are null.
            if (v == null) return false;
            boolean ok;
            switch ((String) f[1]) {
                case "==": ok = same(v, want); break;
                case ">": ok = rank(v) == rank(want) && compare(v, want) > 0; break;
                case "<": ok = rank(v) == rank(want) && compare(v, want) < 0; break;
                case "in": ok = anyOf((List<?>) want, v); break;
                case "contains": ok = v instanceof List && anyOf((List<?>) v, want); break;
                default: ok = false;
                    if (v instanceof List) for (Object w : (List<?>) want) ok |= anyOf((List<?>) v, w);
            }
            if (!ok) return false;
        }
        return true;
    }

    private static boolean anyOf(List<?> list, Object value) {
        for (Object o : list) if (same(o, value)) return true;
        return false;
    }

    private static boolean same(Object a, Object b) { return rank(a) == rank(b) && compare(a, b) == 0; }

    /** Firestore's order of value types. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof GeoPoint) return 6;
        if (v instanceof List) return 7;
        return 8;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 2) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 7) {
            List<?> la = (List<?>) a, lb = (List<?>) b;
            for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                int c = compare(la.get(i), lb.get(i));
                if (c != 0) return c;
            }
            return Integer.compare(la.size(), lb.size());
        }
        if (ra == 8) return a.equals(b) ? 0 : Integer.compare(a.hashCode(), b.hashCode());
        return ra == 0 ? 0 : ((Comparable<Object>) a).compareTo(b);
    }
}
