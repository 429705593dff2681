/*
 * Exercises SurroundingsActivity on its own, outside the launcher tabs, for a returning user set
 * up by NearbyProfiles. The test writes two nearby profiles, checks both rows, narrows the list to
 * men with the screen's filter panel, and follows a row tap to the Chat screen it starts with that
 * profile's id.
 */
package com.ixvebex.app;

import static com.ixvebex.app.NearbyProfiles.profile;
import static com.ixvebex.app.NearbyProfiles.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** SurroundingsActivity, the standalone nearby list with its own filter panel. */
@RunWith(RobolectricTestRunner.class)
public class SurroundingsActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // NearbyProfiles.returningUser prepares the user and hands back the prefs that the
        // filter's choice is later read from.
        prefs = NearbyProfiles.returningUser();
    }

    @Test
    public void standaloneListFiltersByGenderAndOpensAChat() {
        // Both profiles sit within about a hundred metres of each other; rows shows each as "name,
        // age".
        profile("s6a", "Tim", 31, "m", 47.372, 8.542);
        profile("s6b", "Anna", 29, "w", 47.373, 8.543);
        SurroundingsActivity screen = Robolectric.buildActivity(SurroundingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.recyclerSurroundings);
        assertTrue(rows(list).contains("Anna, 29"));

        // filter panel: men only, done
        screen.findViewById(R.id.btnRight).performClick();
        // segButton2 of segLayout1 is the men choice here and must be stored as searchGender "m".
        screen.findViewById(R.id.segLayout1).findViewById(R.id.segButton2).performClick();
        screen.findViewById(R.id.doneFilter).performClick();
        List<String> rows = rows(list);
        assertTrue(rows.contains("Tim, 31"));
        assertFalse(rows.contains("Anna, 29"));
        assertEquals("m", prefs.getString("searchGender", null));

        // The row's index in rows is used as its adapter position, so this relies on rows listing
        // the rows in adapter order.
        list.findViewHolderForAdapterPosition(rows.indexOf("Tim, 31")).itemView.performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for the tapped profile, passed as the userID extra.
        assertEquals("s6a", chat.getStringExtra("userID"));
    }
}
