/*
 * Exercises the editable list of the Settings activity. It saves name, birthday and gender edits
 * through the menu and a confirm dialog, and checks that a verified profile cannot change gender.
 * It also discards edits through the back guard and opens CriteriaSelect from the criteria row.
 * setUp seeds a 25-year-old user named "A" with gender "m", and the row helper lays out the list
 * on each call so holders exist. Edits stay in the activity's pendingValues until saved. Saving
 * writes preferences, sets geschlechtDate, finishes the activity and uploads the profile to
 * p/settingsUser.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

/** Settings: edit name, birthday and gender, save; the gender lock. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowLooper.idleMainLooper(); // MyApplication's start-up reads finish before the test's prefs
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        Calendar born = Calendar.getInstance();
        // The birthday is set 25 years before the current time.
        born.add(Calendar.YEAR, -25);
        prefs.edit().putString("googleID", "settingsUser").putString("name", "A").putString("gender", "m")
                .putLong("birthday", born.getTimeInMillis()).putString("languageArr", "[\"de\"]").commit();
    }

    private static RecyclerView.ViewHolder row(Settings settings, int position) {
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void editNameBirthdayGenderAndSave() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((EditText) row(settings, 1).itemView.findViewById(R.id.editText)).setText("B");
        // Clicking row 4 and idling brings up the date picker found at row 5.
        row(settings, 4).itemView.performClick();
        ShadowLooper.idleMainLooper();
        ((DatePicker) row(settings, 5).itemView.findViewById(R.id.datePicker)).updateDate(1990, 4, 17);
        ((Button) row(settings, 8).itemView.findViewById(R.id.segButton2)).performClick();
        ShadowLooper.idleMainLooper();

        shadowOf(settings).clickMenuItem(R.id.save);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is written until the confirm dialog's positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("B", prefs.getString("name", ""));
        assertEquals("w", prefs.getString("gender", ""));
        Calendar birthday = Calendar.getInstance();
        birthday.setTimeInMillis(prefs.getLong("birthday", 0));
        assertEquals(1990, birthday.get(Calendar.YEAR));
        assertEquals(17, birthday.get(Calendar.DAY_OF_MONTH));
        // A gender change records geschlechtDate as a positive value.
        assertTrue(prefs.getLong("geschlechtDate", 0) > 0);
        assertTrue(settings.isFinishing());

        Task<DocumentSnapshot> upload = FirebaseFirestore.getInstance().collection("p").document("settingsUser").get();
        ShadowLooper.idleMainLooper();
        assertEquals("B", upload.getResult().get("n"));
        assertEquals("w", upload.getResult().get("w"));
        // Field "v" is only checked to be present.
        assertNotNull(upload.getResult().get("v"));
    }

    @Test
    public void genderLockRefusesVerifiedUser() {
        // With verifiedProfile "4" the gender change below is refused.
        prefs.edit().putString("verifiedProfile", "4").commit();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((Button) row(settings, 8).itemView.findViewById(R.id.segButton2)).performClick();

        // The pending gender stays "m" and a dialog shows PROFIL_IST_VERIFIZIERT.
        assertEquals("m", settings.pendingValues.get("gender"));
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(settings.getString(R.string.PROFIL_IST_VERIFIZIERT),
                ((android.widget.TextView) refused.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void exitGuardDiscardsOnDontSave() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((EditText) row(settings, 1).itemView.findViewById(R.id.editText)).setText("Z");
        // With an unsaved name the back press shows a guard dialog instead of closing.
        settings.onBackPressed();
        AlertDialog guard = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves without saving, so the name stays "A".
        guard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(settings.isFinishing());
        assertEquals("A", prefs.getString("name", ""));
    }

    @Test
    public void criteriaRowOpensCriteriaSelect() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Row 11 opens CriteriaSelect with currentVCDouble 4.0 and introInt 2, where the Profile
        // test's criteria row passes 10.0.
        row(settings, 11).itemView.performClick();
        android.content.Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CriteriaSelect.class.getName(), next.getComponent().getClassName());
        assertEquals(4.0, next.getDoubleExtra("currentVCDouble", 0), 0);
        assertEquals(2, next.getIntExtra("introInt", 0));
    }
}
