/*
 * Runs CriteriaSelect by itself, as it opens outside the intro, with introInt 2 and
 * currentVCDouble 5.0 and a signed-in user in shared preferences. It toggles rows, taps continue,
 * then checks the button label, the JSON under interestArr, that the screen finishes, and that
 * Firestore document p/criteriaUser holds the same codes under iA.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** CriteriaSelect on its own (from Profile / Settings): choose interests, done. */
@RunWith(RobolectricTestRunner.class)
public class CriteriaSelectTest {

    @Test
    public void chooseInterestsAndSave() {
        ShadowLooper.idleMainLooper(); // MyApplication's start-up reads finish before the test's prefs
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        // commit() writes at once, not in the background like apply(), so the activity built below
        // already sees the user id and name.
        prefs.edit().putString("googleID", "criteriaUser").putString("name", "C").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CriteriaSelect.class)
                .putExtra("introInt", 2).putExtra("currentVCDouble", 5.0);
        CriteriaSelect screen = Robolectric.buildActivity(CriteriaSelect.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A RecyclerView binds no view holders until it is measured and laid out; the 5000-pixel
        // height leaves room for rows 0 to 3, so findViewHolderForAdapterPosition does not return
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // A second tap on row 3 clears it again, so only rows 0 and 2 count as chosen, in that
        // order.
        list.findViewHolderForAdapterPosition(3).itemView.performClick(); // off again
        // The expected codes come from the screen's own items, not literals, so the check follows
        // whatever codes the rows carry.
        List<String> chosen = Arrays.asList(screen.criteriaItems.get(0).code, screen.criteriaItems.get(2).code);

        screen.findViewById(R.id.weiterButton).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.FERTIG_),
                ((android.widget.Button) screen.findViewById(R.id.weiterButton)).getText().toString());
        // Gson turns the two-code list into a JSON array string, so the stored value must match in
        // both order and format.
        assertEquals(new com.google.gson.Gson().toJson(chosen), prefs.getString("interestArr", ""));
        assertTrue(screen.isFinishing());
        Task<DocumentSnapshot> upload = FirebaseFirestore.getInstance().collection("p").document("criteriaUser").get();
        // get() returns a pending Task; idling the main looper lets it complete, because
        // getResult() throws on a task that has not finished.
        ShadowLooper.idleMainLooper();
        assertEquals(chosen, upload.getResult().get("iA"));
    }
}
