/*
 * Drives FaceDetection, one activity class that shows a different step for each currentVCDouble
 * extra: none for the intro, then 1.0 gender, 2.0 birthday, 3.0 selfie and 4.0 confirm. Each
 * continue tap starts the next step with the number raised by one. The steps share state through
 * the "com.ixvebex.app" preferences: setUp stores gender and birthday, the gender and birthday
 * steps write verifyGender and verifyBirthday, and the confirm step reads them. The selfie step
 * gets a camera result fed in by hand and hands the photo to step 4 as faceImg. Confirming then
 * stores an image file, writes zVerification/{id}, sets verifiedProfile and opens BottomActivity.
 */
package com.ixvebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.mlkit.vision.face.Face;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

/** Verification: the five FaceDetection steps, the selfie's face check, the upload and the verification write. */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectionTest {
    /**
     * Preferences shared by every test; they are filled in setUp before any activity is built.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixvebex.app", 0);
        // Start-up work waiting on the main looper runs before the values below are written, as
        // the other tests here do.
        ShadowLooper.idleMainLooper();
        Calendar birthday = Calendar.getInstance();
        // 3 March 1995; the confirm step later expects "1995" in v1 and "03" in v2, so month index
        // 2 (MARCH) shows up as the two-digit month 03.
        birthday.set(1995, Calendar.MARCH, 3);
        prefs.edit().putString("gender", "w").putLong("birthday", birthday.getTimeInMillis()).commit();
        // Both permissions are granted before any step is built, so the camera and picture steps
        // find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Clears the faces the detector is set to report, so a face list from one test does not
        // reach the next; the no-face test relies on none being set.
        com.google.mlkit.vision.face.FaceDetection.setTestFaces(null);
    }

    /** Opens the step the intent names and taps continue; returns the screen. */
    private FaceDetection stepAndContinue(Intent intent) {
        FaceDetection screen = Robolectric.buildActivity(FaceDetection.class, intent).setup().get();
        // The clock moves two seconds between building the step and tapping continue, the same
        // pause every continue tap in this class gets.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        screen.continueButton.performClick();
        return screen;
    }

    /** From the selfie step: the camera returns a photo, the stand-in detector answers. */
    private FaceDetection takeSelfie() {
        FaceDetection selfie = stepAndContinue(new Intent().putExtra("currentVCDouble", 3.0));
        // The camera launch is recorded rather than performed; its intent is kept because
        // receiveResult needs it to match the result to the request.
        Intent camera = shadowOf(selfie).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // Clearing the recorded launches means a later getNextStartedActivity sees only what the
        // photo result starts.
        shadowOf(selfie).clearNextStartedActivities();
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        // A 120×160 bitmap under "data" is how an IMAGE_CAPTURE result carries its thumbnail when
        // no output URI is given.
        shadowOf(selfie).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ShadowLooper.idleMainLooper();
        return selfie;
    }

    @Test
    public void stepsGoInOrderAndKeepGenderAndBirthday() {
        // The intro has no currentVCDouble, and the step it starts carries 1.0.
        Intent next = shadowOf(stepAndContinue(new Intent())).getNextStartedActivity();
        assertEquals(1.0, next.getDoubleExtra("currentVCDouble", 0), 0);

        FaceDetection gender = Robolectric.buildActivity(FaceDetection.class, next).setup().get();
        // Tapping "other" and then "female" checks that the last choice wins: verifyGender ends up
        // "w".
        gender.otherButton.performClick();
        gender.femaleButton.performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        gender.continueButton.performClick();
        assertEquals("w", prefs.getString("verifyGender", null));
        next = shadowOf(gender).getNextStartedActivity();
        assertEquals(2.0, next.getDoubleExtra("currentVCDouble", 0), 0);

        FaceDetection birthday = Robolectric.buildActivity(FaceDetection.class, next).setup().get();
        // Only the date is changed here and continue is not yet tapped, yet verifyBirthday is read
        // straight after, so setting the picker is what stores the date.
        birthday.birthdayPicker.updateDate(1990, Calendar.MAY, 12);
        Calendar year1990 = Calendar.getInstance();
        year1990.setTimeInMillis(prefs.getLong("verifyBirthday", 0));
        assertEquals(1990, year1990.get(Calendar.YEAR));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        birthday.continueButton.performClick();
        next = shadowOf(birthday).getNextStartedActivity();
        assertEquals(3.0, next.getDoubleExtra("currentVCDouble", 0), 0);

        // The confirm step is built from a fresh intent rather than from next, so the gender and
        // date it shows can only come from the preferences.
        FaceDetection confirm = Robolectric.buildActivity(FaceDetection.class, new Intent().putExtra("currentVCDouble", 4.0)).setup().get();
        String shown = confirm.textLabel.getText().toString();
        assertTrue(shown, shown.contains(confirm.getString(R.string.WEIBLICH_)));
        // getDateInstance(1) is DateFormat.LONG in the default locale, so the label must carry the
        // long form of 12 May 1990.
        assertTrue(shown, shown.contains(DateFormat.getDateInstance(1).format(year1990.getTime())));
    }

    @Test
    public void aManWithoutPremiumIsStoppedAtTheIntro() {
        // Gender "m" replaces setUp's "w"; the intro then starts no step and shows a dialog with
        // the PREMIUM_VERIFIZIERUNG text.
        prefs.edit().putString("gender", "m").commit();
        FaceDetection intro = stepAndContinue(new Intent());
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(intro.getString(R.string.PREMIUM_VERIFIZIERUNG), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void selfieWithoutAFaceShowsTheNoFaceError() {
        FaceDetection selfie = takeSelfie();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The expected message is FEHLER_FACE with the WIE_PASSFOTO string put in as its format
        // argument.
        String expected = selfie.getString(R.string.FEHLER_FACE, selfie.getString(R.string.WIE_PASSFOTO));
        assertEquals(expected, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(selfie).getNextStartedActivity());
    }

    @Test
    public void frontalFaceIsUploadedAndConfirmWritesTheVerification() {
        // One face is set for the detector to report for the selfie below.
        com.google.mlkit.vision.face.FaceDetection.setTestFaces(Collections.singletonList(new Face(2f, -5f, 1f, 0.9f, 0.8f)));
        // The gender and birthday steps are skipped, so their preference values are written
        // directly; the birthday is reused from setUp, which makes v1 and v2 "1995" and "03"
        // below.
        prefs.edit().putString("verifyGender", "w").putLong("verifyBirthday", prefs.getLong("birthday", 0)).commit();
        Intent next = shadowOf(takeSelfie()).getNextStartedActivity();
        assertEquals(4.0, next.getDoubleExtra("currentVCDouble", 0), 0);
        // The photo travels to the confirm step as a byte array under faceImg.
        assertNotNull(next.getByteArrayExtra("faceImg"));

        FaceDetection confirm = stepAndContinue(next);
        // The upload and the Firestore write complete only once the main looper runs.
        ShadowLooper.idleMainLooper();
        // setUp stores no googleID, so the path uses whatever id the preferences hold by now, or
        // "abc" if none.
        String id = prefs.getString("googleID", "abc");
        // The upload is checked as a non-empty file at this path under the app's files directory.
        File image = new File(confirm.getFilesDir(), "firebase-storage/v/" + id + "/imgface");
        assertTrue(image.isFile() && image.length() > 0);
        Task<DocumentSnapshot> doc = FirebaseFirestore.getInstance().collection("zVerification").document(id).get();
        ShadowLooper.idleMainLooper();
        assertEquals("w", doc.getResult().get("w"));
        assertEquals("1995", doc.getResult().get("v1"));
        assertEquals("03", doc.getResult().get("v2"));
        // Confirming marks the profile as verified with "2" and moves on to BottomActivity.
        assertEquals("2", prefs.getString("verifiedProfile", "0"));
        assertEquals(BottomActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }
}
