// Stand-in for the Firebase SDK's Timestamp: a point in time as stored by the Firestore stand-in.
package com.google.firebase;

import java.util.Date;

public final class Timestamp implements Comparable<Timestamp> {
    private final long millis;

    public Timestamp(Date date) { millis = date.getTime(); }

    public static Timestamp now() { return new Timestamp(new Date()); }

    public Date toDate() { return new Date(millis); }

    @Override public int compareTo(Timestamp o) { return Long.compare(millis, o.millis); }
    @Override public boolean equals(Object o) { return o instanceof Timestamp && ((Timestamp) o).millis == millis; }
    @Override public int hashCode() { return Long.hashCode(millis); }
}
