package app.ui;

import com.ixvebex.app.SurroundingsActivity;

import java.util.Comparator;

/**
 * Sorts ChatItems by ascending distance, the same as SurroundingsKeyComparator. Every item must
 * have a non-null distance.
 */
public class SurroundingsKeyComparatorAlt implements Comparator {
    public SurroundingsKeyComparatorAlt(SurroundingsActivity surroundingsActivity) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        ChatItem entry1 = (ChatItem)o1;
        ChatItem entry2 = (ChatItem)o2;
        return entry1.distance.compareTo(entry2.distance);
    }
}
