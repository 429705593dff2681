package app.ui;

import com.ixvebex.app.Surroundings;

import java.util.Comparator;

@SuppressWarnings("ComparatorNotSerializable")
public class ItemKeyComparator implements Comparator<ChatItem> {
    @Override
    public int compare(ChatItem p, ChatItem p2) {
        // Sorts by ascending distance. A null distance on the left throws. The constructor
        // argument is ignored.
        return p.distance.compareTo(p2.distance);
    }

    public ItemKeyComparator(Surroundings surroundings) {

    }
}
