package app.ui;

import com.ixvebex.app.Surroundings;

import java.util.Comparator;

@SuppressWarnings("ComparatorNotSerializable")
public class ItemKeyComparator implements Comparator<ChatMessage> {
    @Override
    public int compare(ChatMessage p, ChatMessage p2) {
        // Sorts by the natural order of sortKey. A null sortKey on the left throws. The
        // constructor argument is ignored.
        return p.sortKey.compareTo(p2.sortKey);
    }

    public ItemKeyComparator(Surroundings surroundings) {

    }
}
