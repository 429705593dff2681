/*
 * Checks the Bewertungen screen against a Firestore document at bw/{googleID} seeded with two
 * ratings under "z" and fields b1 and b2. setUp gives each test a new googleID from
 * System.nanoTime, so each test reads its own document. rating() builds one entry from stars,
 * name, a timestamp some minutes in the past, age and gender. An unpaid user gets a gating dialog,
 * "?" in place of the rater's name and no chat on tap. With premiumKey "2" there is no dialog; the
 * name shows and a tap opens Chat with the rating's key as userID.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** Received ratings (bw/{googleID}): names and chats only for VIP/Premium. */
@RunWith(RobolectricTestRunner.class)
public class RatingsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowLooper.idleMainLooper();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        // A fresh suffix per test keeps one test's document away from the other's.
        String me = "rated" + System.nanoTime();
        prefs.edit().putString("googleID", me).commit();
        HashMap<String, Object> z = new HashMap<>();
        // r1 is 10 minutes old and r2 60; the newer r1 is the one found at row 1.
        z.put("r1", rating(5, "Anna", 10, "25", "w"));
        z.put("r2", rating(4, "Ben", 60, "30", "m"));
        HashMap<String, Object> doc = new HashMap<>();
        doc.put("b1", 2);
        doc.put("b2", 9);
        doc.put("z", z);
        // The write is queued here and read by the screen once the main looper is idled.
        FirebaseFirestore.getInstance().collection("bw").document(me).set(doc);
    }

    private static HashMap<String, Object> rating(int stars, String name, int minutesAgo, String age, String gender) {
        HashMap<String, Object> r = new HashMap<>();
        r.put("b", stars);
        r.put("n", name);
        // minutesAgo * 60000L is computed in long; 10 minutes gives 600,000 ms before now.
        r.put("t", new Timestamp(new Date(System.currentTimeMillis() - minutesAgo * 60000L)));
        r.put("v", age);
        r.put("w", gender);
        return r;
    }

    /**
     * Lays out the list and waits a second before returning the holder, so a click on it is not
     * ignored.
     */
    private static RecyclerView.ViewHolder row(Bewertungen screen, int position) {
        screen.recyclerView.measure(0, 0);
        screen.recyclerView.layout(0, 0, 1000, 4000);
        // taps within half a second of the (clock's) start are ignored
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void ratingsAreGatedForAnUnpaidUser() {
        Bewertungen screen = Robolectric.buildActivity(Bewertungen.class).setup().get();
        // Idling lets the Firestore read finish and the gating dialog appear.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.VIP_FUNKTION_BEWERTUNG),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissed first, so the dialog found after the tap below is shown again by that tap.
        dialog.dismiss();

        RecyclerView.ViewHolder first = row(screen, 1);
        assertEquals("?", ((TextView) first.itemView.findViewById(R.id.label1)).getText().toString());
        assertEquals("5/5", ((TextView) first.itemView.findViewById(R.id.label3)).getText().toString());
        // Row 0 is a summary row; its label2 shows the rating with two decimals, "4.50/5".
        assertEquals("4.50/5", ((TextView) row(screen, 0).itemView.findViewById(R.id.label2)).getText().toString());

        first.itemView.performClick();
        // No activity is started for an unpaid user; the tap shows the gating dialog again.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPaidUserSeesTheRaterAndOpensTheChat() {
        // premiumKey "2" marks the user as paid for this screen.
        prefs.edit().putString("premiumKey", "2").commit();
        Bewertungen screen = Robolectric.buildActivity(Bewertungen.class).setup().get();
        ShadowLooper.idleMainLooper();
        // A paid user sees no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        RecyclerView.ViewHolder first = row(screen, 1);
        assertEquals("Anna", ((TextView) first.itemView.findViewById(R.id.label1)).getText().toString());
        first.itemView.performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        // The Chat userID is the rating's key "r1" under "z".
        assertEquals("r1", chat.getStringExtra("userID"));
    }
}
