/*
 * Comparator over ChatItem dates that swaps the arguments before Date.compareTo, reversing the
 * natural order.
 */
package app.ui;

import com.ixvebex.app.SurroundingsActivity;

import java.util.Comparator;

public class TimestampComparator implements Comparator {
// Newest first
@Override
public int compare(Object obj, Object obj2) {
    return ((ChatItem) obj2).date.compareTo(((ChatItem) obj).date);
}

public TimestampComparator(SurroundingsActivity surroundingsActivity) {
}
}
