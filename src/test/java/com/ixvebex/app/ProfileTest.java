/*
 * Drives the Profile activity under Robolectric through two flows: the single search section
 * opened with the onlyOneSection extra, and the full profile with its own-card preview. Each test
 * seeds the shared preferences file the app reads and advances the shadow clock. It builds the
 * activity with setup and, where rows are needed, measures and lays out the RecyclerView by hand
 * so view holders exist. Results are checked in preferences, in the intents Robolectric records as
 * started, and in Firestore documents read back after idling the main looper so their tasks
 * complete.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Profile: the criteria list opens CriteriaSelect; a changed search is uploaded on leave. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void searchCriteriaListAndUploadOnLeave() {
        ShadowLooper.idleMainLooper(); // MyApplication's start-up reads finish before the test's prefs
        // Moves the shadow clock two seconds ahead before any tap; RatingsTest's row helper notes
        // that taps within half a second of the clock's start are ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Mode 0 is Context.MODE_PRIVATE; the file name has to match the one the app reads, or the
        // seeded values are never seen.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        // commit writes synchronously, so every value is in place before the activity reads it
        // during setup below.
        prefs.edit().putString("googleID", "profileUser").putString("name", "P").putString("gender", "w")
                .putString("searchLanguageArr", "[\"de\"]").commit();
        // With onlyOneSection "2" the list holds 5 rows; the next test, built without the extra,
        // gets 12.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Profile.class).putExtra("onlyOneSection", "2");
        ActivityController<Profile> controller = Robolectric.buildActivity(Profile.class, intent).setup();
        Profile profile = controller.get();
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        // Without a manual measure and layout no view holders are bound, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);

        assertEquals(5, list.getAdapter().getItemCount());
        // The text of row 2 is compared exactly, trailing space included.
        assertEquals("17-99+ ", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rowText)).getText().toString());
        // The third segment of row 1 writes searchGender at once, before the activity is left.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.segButton3).performClick();
        assertEquals("w", prefs.getString("searchGender", ""));

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // getNextStartedActivity returns the recorded intent without starting CriteriaSelect, so
        // the test stays on Profile.
        Intent criteria = shadowOf(profile).getNextStartedActivity();
        assertEquals(CriteriaSelect.class.getName(), criteria.getComponent().getClassName());
        // The delta of 0 makes this an exact comparison against 10.0.
        assertEquals(10.0, criteria.getDoubleExtra("currentVCDouble", 0), 0);

        // back from CriteriaSelect: the reload clears the skip, leaving uploads the changed search
        controller.pause().stop().restart().resume().pause().stop();
        // The read task is created here and completed by the idle below; field "n" equal to the
        // seeded name "P" shows the profile reached p/profileUser.
        Task<DocumentSnapshot> upload = FirebaseFirestore.getInstance().collection("p").document("profileUser").get();
        ShadowLooper.idleMainLooper();
        assertEquals("P", upload.getResult().get("n"));
    }

    @Test
    public void ownCardPreviewShowsTheProfile() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        // No googleID is seeded here, unlike the first test.
        prefs.edit().putString("name", "Q").putString("gender", "m").putString("languageArr", "[\"de\"]").commit();
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        // Without onlyOneSection the whole profile is listed, 12 rows.
        assertEquals(12, list.getAdapter().getItemCount());

        // Opening the info menu item sets infoState to 2 and shows a preview whose R.id.name view
        // carries the name "Q" from preferences.
        shadowOf(profile).clickMenuItem(R.id.action_info);
        assertEquals(2, profile.infoState);
        assertEquals("Q", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        // The dialog is built directly with profile in both argument positions, and onSwipeDown
        // closes the preview: infoState drops back to 0 and viewMain is no longer found.
        new app.ui.BigViewDialog(profile, profile).onSwipeDown();
        assertEquals(0, profile.infoState);
        assertEquals(null, profile.findViewById(R.id.viewMain));
    }
}
