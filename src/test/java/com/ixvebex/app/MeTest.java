/*
 * Exercises the Me fragment, hosted in a bare AppCompatActivity: each menu row is checked through
 * the intent its tap starts, the verification prompt through a second fragment instance, and
 * account deletion through prefs, Firestore and the final intro screen. setUp writes the prefs the
 * fragment reads and then adds it with commitNow, so its view and list exist when setUp returns.
 * tap() lays the list out, clicks one row and takes the next started intent, so each call sees
 * only what its own tap started.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import java.util.HashMap;

/** The Me tab: its menu rows and the delete-account flow. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    private SharedPreferences prefs;
    private AppCompatActivity host;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Moves the clock ahead and idles the looper before writing prefs, so start-up work has
        // finished and cannot overwrite the values below.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        ShadowLooper.idleMainLooper();
        // Both privacy keys hold the same link so the row-21 check holds whichever one the
        // fragment reads; newRatingArr is non-empty so row 10 can be seen clearing it.
        prefs.edit().putString("googleID", "meUser").putString("name", "M").putString("introDone", "2")
                .putString("schutzEN", "https://legal.example/p").putString("schutzDE", "https://legal.example/p")
                .putString("newRatingArr", "[\"x\"]").commit();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously under tag "4", so findViewById below
        // already finds its list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Me(), "4").commitNow();
        list = host.findViewById(R.id.recyclerView);
    }

    private Intent tap(int row) {
        // Each tap comes two seconds after the previous one, as a user's separate taps would.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        list.measure(0, 0);
        // An 8000-pixel-tall layout gives every row up to index 24 a view holder; an unlaid
        // position would return null.
        list.layout(0, 0, 1080, 8000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // getNextStartedActivity removes the intent it returns, and returns null when the tap
        // started nothing, so chained getters in the tests would then throw.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreen() {
        // Row numbers not listed here are not tapped by this test.
        assertEquals("11", tap(2).getStringExtra("feedInt"));
        assertEquals(1, tap(6).getIntExtra("whichInt", -1));
        assertEquals(PowerBooster.class.getName(), tap(8).getComponent().getClassName());
        assertEquals(RequestAgain.class.getName(), tap(9).getComponent().getClassName());
        assertEquals(Bewertungen.class.getName(), tap(10).getComponent().getClassName());
        // Opening the ratings screen removes newRatingArr from prefs.
        assertNull(prefs.getString("newRatingArr", null));
        assertEquals(Settings.class.getName(), tap(12).getComponent().getClassName());
        assertEquals(SettingsSwitch.class.getName(), tap(13).getComponent().getClassName());
        assertEquals(SettingsSeg.class.getName(), tap(14).getComponent().getClassName());
        // Row 16 starts a chooser; the wrapped SENDTO mail intent sits in EXTRA_INTENT and its
        // text contains the googleID.
        Intent mail = tap(16).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("meUser"));
        assertEquals("market://details?id=com.ixvebex.app", tap(17).getDataString());
        // Row 18 wraps an ACTION_SEND share intent in a chooser the same way.
        assertEquals(Intent.ACTION_SEND, ((Intent) tap(18).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(host.getString(R.string.INFORMATIONEN_), tap(20).getStringExtra("whichTitle"));
        assertEquals("https://legal.example/p", tap(21).getDataString());
        assertEquals(Licences.class.getName(), tap(23).getComponent().getClassName());
    }

    @Test
    public void verifyPromptOpensFaceDetection() {
        // verifiedProfile "0" and verifyAllowed "4" make a newly added Me fragment (tag "5") show
        // the verification prompt as soon as it is attached.
        prefs.edit().putString("verifiedProfile", "0").putString("verifyAllowed", "4").commit();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Me(), "5").commitNow();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing the prompt stores a future askVerifyDate.
        assertTrue(prefs.getLong("askVerifyDate", 0) > System.currentTimeMillis());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(FaceDetection.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAccountReturnsToTheIntroKeepingTheGoogleId() {
        // An invitation code i/mycode owned by meUser, listed in codeDic, which the deletion must
        // remove.
        HashMap<String, Object> code = new HashMap<>();
        code.put("u", "meUser");
        FirebaseFirestore.getInstance().collection("i").document("mycode").set(code);
        prefs.edit().putString("codeDic", "{\"mycode\":{\"n\":\"mycode\"}}").commit();
        // Idles so the code document is written before the delete flow runs.
        ShadowLooper.idleMainLooper();

        // Row 24 is delete-account; its confirmation dialog's positive button starts the deletion.
        tap(24);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The googleID survives the reset, while the profile keys name and introDone are removed.
        assertEquals("meUser", prefs.getString("googleID", ""));
        assertNull(prefs.getString("name", null));
        assertNull(prefs.getString("introDone", null));
        Task<DocumentSnapshot> marker = FirebaseFirestore.getInstance().collection("zDelProfile").document("meUser").get();
        Task<DocumentSnapshot> codeDoc = FirebaseFirestore.getInstance().collection("i").document("mycode").get();
        ShadowLooper.idleMainLooper();
        // Deletion leaves a marker document zDelProfile/meUser and deletes the code document.
        assertTrue(marker.getResult().exists());
        assertTrue(!codeDoc.getResult().exists());

        // A final dialog follows; its positive button opens StartIntro1.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intro = shadowOf(host).getNextStartedActivity();
        assertEquals(StartIntro1.class.getName(), intro.getComponent().getClassName());
    }
}
