/*
 * Sorts ChatItem objects newest first by comparing the second item's date with the first's; other
 * object types fail the cast.
 */
package app.ui;

import com.ixvebex.app.Surroundings;

import java.util.Comparator;

public class NewestFirstComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        ChatItem post1 = (ChatItem) o1;
        ChatItem post2 = (ChatItem) o2;
        return post2.date.compareTo(post1.date);
    }

    public NewestFirstComparator(Surroundings surroundings) {
    }
}
