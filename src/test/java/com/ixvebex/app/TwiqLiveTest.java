/*
 * Checks the live partner search on TwiqLiveActivity and in BottomActivity's live tab against
 * profiles in the Firestore collection p. setUp saves the criteria, women aged 20 to 30, empties p
 * and seeds three profiles, of which only one fits. Each test lays out the list, clicks a row,
 * idles the main looper and then checks the chosen profile, the Chat intent, the queue or the
 * saved prefs.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/** Live: random partner search in the tab (TwiqLive) and in TwiqLiveActivity, its criteria; profiles p/{id} in the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwiqLiveTest {
    /**
     * The app's own prefs file: the tests write the criteria into it and read back what the
     * screens save.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowLooper.idleMainLooper(); // MyApplication's start-up reads finish before the test's prefs
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        prefs.edit().putString("googleID", "me").putString("firstOpenLive", "2")
                .putString("searchGender", "w").putInt("lowerAge", 20).putInt("upperAge", 30).commit();
        Task<QuerySnapshot> old = FirebaseFirestore.getInstance().collection("p").get();
        ShadowLooper.idleMainLooper();
        // Deletes every profile already in p, so each test starts from only the ones seeded below.
        for (DocumentSnapshot d : old.getResult().getDocuments()) FirebaseFirestore.getInstance().collection("p").document(d.getId()).delete();
        // Only liveW25 fits the criteria. The other two were active 1 second ago against its 60,
        // so a match has to come from the criteria, not from recency.
        profile("liveW25", "w", 25, 60);
        profile("liveM25", "m", 25, 1);
        profile("liveW31", "w", 31, 1);
    }

    /** A profile as the app uploads it (uploadUserProfile), active secondsAgo. */
    static void profile(String id, String gender, int age, int secondsAgo) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("n", id);
        // v is the age as text, and q is the age divided by 5 in integer arithmetic, so 25 gives
        // 5, 22 gives 4 and 31 gives 6.
        p.put("v", String.valueOf(age));
        p.put("q", String.valueOf(age / 5));
        p.put("w", gender);
        p.put("s", Arrays.asList("de"));
        p.put("r", "r");
        // 1000L keeps the product in long.
        p.put("t", new Date(System.currentTimeMillis() - secondsAgo * 1000L));
        FirebaseFirestore.getInstance().collection("p").document(id).set(p);
    }

    RecyclerView list(TwiqLiveActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // RecyclerView makes view holders only during layout, so without this
        // findViewHolderForAdapterPosition gives null. The 5000 pixels of height leave room down
        // to position 5.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    @Test
    public void searchOpensAPartnerInsideTheCriteria() {
        TwiqLiveActivity screen = Robolectric.buildActivity(TwiqLiveActivity.class).setup().get();
        list(screen).findViewHolderForAdapterPosition(5).itemView.performClick();
        ShadowLooper.idleMainLooper();

        // liveW31 (too old) and liveM25 (man) are newer, yet the woman of 25 is found.
        assertEquals("liveW25", screen.currentUser.userId);
        // Robolectric records the intent instead of starting Chat, so it can be read back here.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("liveW25", chat.getStringExtra("userID"));
    }

    @Test
    public void liveTabShowsCardsToSkipAndRestore() {
        // liveW22 fits too and was active 30 seconds ago, more recently than liveW25's 60, and it
        // comes up first.
        profile("liveW22", "w", 22, 30);
        prefs.edit().putString("introDone", "2").putString("characterArr", "[\"1\"]").putInt("lastSelectedNav", 2).commit();
        BottomActivity host = Robolectric.buildActivity(BottomActivity.class).setup().get();
        TwiqLive live = host.liveFragment;
        live.recyclerView.measure(0, 0);
        live.recyclerView.layout(0, 0, 1080, 5000);
        live.recyclerView.findViewHolderForAdapterPosition(5).itemView.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("liveW22", host.currentProfile.userId);
        assertEquals(2, live.chatQueue.size()); // liveW22, liveW25: not the man nor the 31-year-old
        BottomActivity.handleLiveSwipe(host, "L", 0); // skip
        assertEquals("liveW25", host.currentProfile.userId);
        ((app.ui.SwipeTouchListener) shadowOf(host.overlayView).getOnTouchListener()).onSwipeRight(); // restore
        assertEquals("liveW22", host.currentProfile.userId);
        assertTrue(live.pendingChats.isEmpty());
    }

    @Test
    public void changedGenderIsSavedAndDropsTheQueue() {
        TwiqLiveActivity screen = Robolectric.buildActivity(TwiqLiveActivity.class).setup().get();
        // A placeholder candidate, so the check below can see the gender change empty the list.
        screen.candidates.add(new app.ui.ChatItem());
        list(screen).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.segButton2).performClick();

        assertEquals("m", prefs.getString("searchGender", ""));
        assertTrue(screen.candidates.isEmpty());
        list(screen).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.segButton1).performClick();
        // Null with a null default means no value is stored, so choosing segButton1 removes
        // searchGender instead of saving a letter.
        assertNull(prefs.getString("searchGender", null));
    }
}
