/*
 * Runs a five-step profile verification wizard. Each step after the first is a new instance of
 * this activity, started by goToNextStep with the step number in the "currentVCDouble" extra.
 * onCreate reads that step, sets the progress bar and shows only that step's views: an intro at 0,
 * a gender choice at 1, a birthday picker at 2, a camera selfie at 3 and a confirmation at 4.
 * Steps share state through shared preferences ("verifyGender", "verifyBirthday"), and the selfie
 * bytes travel to step 4 in the "faceImg" extra. A step-3 photo is re-encoded as JPEG and must
 * pass ML Kit face checks before the wizard advances; step 4 uploads it to Firebase Storage and
 * writes the birth date and gender to Firestore.
 */
package com.ixvebex.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import app.ui.MainScreen;
import app.ui.FaceDetectionClickListener;
import app.ui.FaceUploadFailureListener;
import app.ui.OverlayRemoveListener;
import app.ui.VerificationSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

public class FaceDetection extends AppCompatActivity {

    /**
     * Opened in onCreate on the "com.ixvebex.app" file. Holds the draft answers under
     * "verifyGender" and "verifyBirthday" next to the profile's own "gender", "birthday",
     * "googleID", "minAge" and "maxAge".
     */
    public SharedPreferences prefs;
    /**
     * Set to this activity in onCreate. Passed to analytics, MainScreen calls and dialogs,
     * including from the inner listener classes.
     */
    public Context context;
    public ProgressBar progressBar;
    /**
     * Wizard step from 0 to 4, read from the intent. Steps are matched by exact comparisons such
     * as 1.0 and 3.0, so only whole numbers select a step.
     */
    public Double currentStep = 0.0;
    /**
     * Last step number; divides currentStep to get the progress bar value.
     */
    public Double maxStep = 4.0;
    /**
     * Elapsed-realtime milliseconds of the last accepted continue tap, used for the one-second
     * debounce.
     */
    public long lastClickTime = 0;
    /**
     * 0 while no upload result has arrived, 1 after a failed upload (retried on the confirm tap at
     * step 4), 2 after a successful one.
     */
    public int faceUploadState = 0;
    /**
     * Used for the ban and premium checks, the premium button text and the gender segment styling.
     */
    public MainScreen chatActions = new MainScreen();

    public TextView titleLabel;
    public TextView textLabel;
    public TextView textLabel2;
    public TextView textLabel3;
    public TextView textLabel4;
    public TextView chosenLabel1;
    public TextView chosenLabel2;
    public ImageView faceImageView;
    public LinearLayout genderButtonLayout;
    public DatePicker birthdayPicker;
    public Button maleButton;
    public Button femaleButton;
    public Button otherButton;
    public Button continueButton;

    /**
     * In-memory gender choice: "m", "w" or "?". At step 1 only goToNextStep saves it to prefs; on
     * other steps genderLabel reloads it from prefs.
     */
    public String gender = "";
    /**
     * Preference key for the gender that is shown and sent: "verifyGender" when a draft exists,
     * otherwise "gender".
     */
    public String genderKey = "";
    /**
     * Preference key for the birthday: "verifyBirthday" when a nonzero draft exists or on step 2,
     * otherwise "birthday".
     */
    public String birthdayKey = "";
    /**
     * JPEG bytes of the selfie. onActivityResult produces them at step 3; at step 4 they come from
     * the intent and are uploaded from there.
     */
    public byte[] faceImage = null;

    /**
     * formatBirthday reloads it from prefs on every call. On step 2 it also holds the date picked
     * by the user.
     */
    public Calendar birthdayCalendar;

    public static final int DEFAULT_FLAG = 0;

    /**
     * Shared by both eye checks in FaceResultListener: logs the analytics event, then shows the
     * eyes-open error dialog.
     */
    public static void showEyesOpenError(FaceDetection faceDetection) {
        FirebaseAnalytics.getInstance(faceDetection.context).logEvent("verificationFaceAugen", new Bundle());
        faceDetection.showDialog(faceDetection.getString(R.string.FEHLER_), faceDetection.getString(R.string.AUGEN_AUF));
    }

    /**
     * Advances by starting a new instance at step + 1 (for example 2.0 starts step 3.0), sliding
     * in from the right. At step 1 the choice is saved to "verifyGender" first, even when it is
     * "?", and only "m" or "w" may advance; any other value shows a failure dialog and stays. At
     * step 3 the selfie bytes are attached as "faceImg" so step 4 can show and upload them; when
     * they are null, step 4 shows no image and uploads nothing.
     */
    public static void goToNextStep(FaceDetection faceDetection) {
        if (faceDetection.currentStep.doubleValue() == 1.0d) {
            faceDetection.prefs.edit().putString("verifyGender", faceDetection.gender).apply();
            if (!faceDetection.gender.equals("m") && !faceDetection.gender.equals("w")) {
                faceDetection.showDialog(faceDetection.getString(R.string.VERIFIZIERUNG_FEHLGESCHLAGEN),
                        faceDetection.getString(R.string.GESCHLECHT_NICHT_VERIFIZIERBAR));
                return;
            }
        }
        Intent intent = new Intent(faceDetection.context, FaceDetection.class);
        intent.putExtra("currentVCDouble", faceDetection.currentStep.doubleValue() + 1.0d);
        if (faceDetection.currentStep.doubleValue() == 3.0d) {
            byte[] image = faceDetection.faceImage;
            if (image != null) {
                intent.putExtra("faceImg", image);
            }
        }
        faceDetection.startActivity(intent);
        faceDetection.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Called by the gender buttons so the label follows the in-memory choice at step 1.
     */
    public static void updateGenderLabel(FaceDetection faceDetection) {
        faceDetection.chosenLabel1.setText(faceDetection.genderLabel());
    }

    /**
     * Shows an alert with a single OK button. It is skipped while the activity is finishing, so
     * callbacks that arrive as the screen closes do not try to show a dialog on it.
     */
    public final void showDialog(String title, String message) {
        if (!isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Fallback used when the camera result holds no thumbnail: decodes the image at the returned
     * URI with a power-of-two sample size. The first pass reads only the bounds. A second stream
     * is opened because the first one was consumed. Returns null when the bounds cannot be read
     * (width or height is -1).
     */
    public Bitmap decodeScaledBitmap(Uri uri) throws FileNotFoundException, IOException {
        InputStream openInputStream = getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(openInputStream, null, options);
        openInputStream.close();
        int width = options.outWidth;
        if (width == -1 || options.outHeight == -1) {
            return null;
        }
        // largestSide ends up as the longer of height and width.
        int largestSide = options.outHeight;
        if (largestSide <= width) {
            largestSide = width;
        }
        // Sides up to the threshold keep a scale of 1; longer sides get their ratio to it.
        // Example: a side of 1,000,000 gives a scale of about 2.38.
        double scale = largestSide > 419430.4d ? ((double) largestSide) / 419430.4d : 1.0d;
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // highestOneBit rounds floor(scale) down to a power of two, as inSampleSize expects. For
        // example, 2.38 floors to 2 and stays 2; 7.9 floors to 7 and becomes 4.
        options2.inSampleSize = Integer.highestOneBit((int) Math.floor(scale));
        // Keeps the sample size at least 1, which means full-size decoding.
        if (options2.inSampleSize == 0) {
            options2.inSampleSize = 1;
        }
        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream openInputStream2 = getContentResolver().openInputStream(uri);
        Bitmap decodeStream = BitmapFactory.decodeStream(openInputStream2, null, options2);
        openInputStream2.close();
        return decodeStream;
    }

    /**
     * Shows the long-form birth date and the age in whole years. formatBirthday must run first,
     * because it reloads birthdayCalendar from prefs and the age math reads that calendar.
     */
    public final void updateAgeLabel() {
        this.chosenLabel1.setText(this.formatBirthday());
        // Example: born 20 June 2000, today 10 March 2024. The year difference is 24, and March is
        // before June, so the age becomes 23.
        int age = Calendar.getInstance().get(Calendar.YEAR) - this.birthdayCalendar.get(Calendar.YEAR);
        // One year less if this year's birthday has not been reached yet
        if (Calendar.getInstance().get(Calendar.MONTH) < this.birthdayCalendar.get(Calendar.MONTH)
                || (Calendar.getInstance().get(Calendar.MONTH) == this.birthdayCalendar.get(Calendar.MONTH)
                && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < this.birthdayCalendar.get(Calendar.DAY_OF_MONTH))) {
            age = age - 1;
        }
        // The displayed age is capped at the "maxAge" preference, which defaults to 99.
        this.chosenLabel2.setText(this.getString(R.string.ALTER_) + ": "
                + String.valueOf(Math.min(age, this.prefs.getInt("maxAge", 99))));
    }

    /**
     * Stores faceImage under "v/<googleID>/imgface" with a JPEG content type and custom metadata
     * "i" (the id) and "v". The result is recorded only in faceUploadState, which the confirm tap
     * at step 4 reads to retry after a failure. Both callers reach it only after faceImage has
     * been set: onCreate checks it, and the retry only follows a failed earlier upload.
     */
    public final void uploadFace() {
        String googleId = this.prefs.getString("googleID", "abc");
        StorageReference reference = FirebaseStorage.getInstance().getReference().child("v/" + googleId + "/imgface");
        StorageMetadata uploadMetadata = new StorageMetadata.Builder().setCustomMetadata("i", googleId).setCustomMetadata("v", "v").setContentType("image/jpeg").build();
        UploadTask uploadTask = reference.putBytes(this.faceImage, uploadMetadata);
        uploadTask.addOnSuccessListener(new ImageUploadSuccessListener(this));
        uploadTask.addOnFailureListener(new ImageUploadFailureListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == -1 && data != null) {
            Bitmap bitmap;
            try {
                // Camera apps return a thumbnail in the "data" extra. If reading it throws, the
                // result URI is decoded instead; a failure there is logged and the result is
                // dropped.
                bitmap = (Bitmap) data.getExtras().get("data");
            } catch (Exception ignored) {
                try {
                    bitmap = decodeScaledBitmap(data.getData());
                } catch (Exception e) {
                    Log.i("hallo", "exception " + e.getMessage());
                    return;
                }
            }
            // This full-quality encode only measures the size, which picks the quality below.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Size in whole 100,000-byte units, rounded down. Examples: 750,000 bytes gives 7 and
            // quality 80; 2,500,000 bytes gives 25 and quality 55; 20,000,000 bytes or more gives
            // quality 0.
            long sizeIn100Kb = ((long) byteArray.length) / 100000;
            // The larger the full-quality image, the lower the JPEG quality used for the upload
            int quality = 100;
            if (sizeIn100Kb < 6) {
                quality = 100;
            } else if (sizeIn100Kb < 8) {
                quality = 80;
            } else if (sizeIn100Kb < 10) {
                quality = 75;
            } else if (sizeIn100Kb < 15) {
                quality = 68;
            } else if (sizeIn100Kb < 20) {
                quality = 60;
            } else if (sizeIn100Kb < 30) {
                quality = 55;
            } else if (sizeIn100Kb < 40) {
                quality = 50;
            } else if (sizeIn100Kb < 50) {
                quality = 45;
            } else if (sizeIn100Kb < 70) {
                quality = 40;
            } else if (sizeIn100Kb < 80) {
                quality = 30;
            } else if (sizeIn100Kb < 90) {
                quality = 20;
            } else if (sizeIn100Kb < 100) {
                quality = 10;
            } else if (sizeIn100Kb < 120) {
                quality = 8;
            } else if (sizeIn100Kb < 140) {
                quality = 6;
            } else if (sizeIn100Kb < 160) {
                quality = 4;
            } else if (sizeIn100Kb < 200) {
                quality = 1;
            } else {
                quality = 0;
            }
            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
            // Only this re-encoded copy is kept and later uploaded; detection below still runs on
            // the original bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream2);
            this.faceImage = byteArrayOutputStream2.toByteArray();
            // Classification is on because FaceResultListener reads the eye-open probabilities.
            // Landmarks and contours are off, since nothing here uses them. Faces narrower than a
            // quarter of the image width are not reported.
            FaceDetectorOptions detectorOptions = new FaceDetectorOptions.Builder()
                    .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                    .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                    .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                    .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                    .setMinFaceSize(0.25f).build();
            // Rotation 0: the bitmap is treated as upright.
            InputImage inputImage = InputImage.fromBitmap(bitmap, 0);
            final com.google.mlkit.vision.face.FaceDetector detector = com.google.mlkit.vision.face.FaceDetection.getClient(detectorOptions);
            Task detectionTask = detector.process(inputImage);
            FaceResultListener resultListener = new FaceResultListener();
            // Listeners run on the main thread because they show dialogs and start activities.
            Executor executor = TaskExecutors.MAIN_THREAD;
            detectionTask.addOnSuccessListener(executor, resultListener);
            detectionTask.addOnFailureListener(executor, new FaceDetectionFailureListener());
            // Closes the detector once the task ends, after success and failure alike.
            detectionTask.addOnCompleteListener(executor, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    detector.close();
                }
            });
        }
    }

    /**
     * Accepts the selfie only when exactly one face is found, none of its three head angles
     * exceeds 30 degrees, and neither eye's open probability is below 0.25. Each rejection logs
     * its own analytics event and shows an error dialog, leaving the user on step 3 to retake the
     * photo. Acceptance logs success and advances to step 4.
     */
    public class FaceResultListener implements OnSuccessListener<List<Face>> {
        public FaceResultListener() {
        }

        @Override
        public void onSuccess(List<Face> list) {
            int size = list.size();
            if (size == 0) {
                FirebaseAnalytics.getInstance(FaceDetection.this.context).logEvent("verificationFaceZero", new Bundle());
                FaceDetection faceDetection = FaceDetection.this;
                faceDetection.showDialog(faceDetection.getString(R.string.FEHLER_), FaceDetection.this.getString(R.string.FEHLER_FACE, new Object[]{FaceDetection.this.getString(R.string.WIE_PASSFOTO)}));
            } else if (size > 1) {
                FirebaseAnalytics.getInstance(FaceDetection.this.context).logEvent("verificationFaceMany", new Bundle());
                FaceDetection faceDetection2 = FaceDetection.this;
                faceDetection2.showDialog(faceDetection2.getString(R.string.FEHLER_), FaceDetection.this.getString(R.string.FEHLER_NUR_DU, new Object[]{FaceDetection.this.getString(R.string.WIE_PASSFOTO)}));
            } else {
                // The list holds exactly one face here, so this loop body runs once.
                for (Face face : list) {
                    // Reject faces that are turned or tilted too far
                    if (Math.abs(face.getHeadEulerAngleX()) > 30.0f || Math.abs(face.getHeadEulerAngleY()) > 30.0f || Math.abs(face.getHeadEulerAngleZ()) > 30.0f) {
                        FirebaseAnalytics.getInstance(FaceDetection.this.context).logEvent("verificationFaceSchraeg", new Bundle());
                        FaceDetection faceDetection3 = FaceDetection.this;
                        faceDetection3.showDialog(faceDetection3.getString(R.string.FEHLER_), FaceDetection.this.getString(R.string.FEHLER_GERADE, new Object[]{FaceDetection.this.getString(R.string.WIE_PASSFOTO)}));
                        return;
                    }
                    // A missing probability skips that eye's check rather than failing it; the
                    // right eye below follows the same rule.
                    if (face.getLeftEyeOpenProbability() != null) {
                        float floatValue = face.getLeftEyeOpenProbability().floatValue();
                        Log.i("hallo", "prob1: " + floatValue);
                        if (floatValue < 0.25f) {
                            FaceDetection.showEyesOpenError(FaceDetection.this);
                            return;
                        }
                    }
                    if (face.getRightEyeOpenProbability() != null && face.getRightEyeOpenProbability().floatValue() < 0.25f) {
                        FaceDetection.showEyesOpenError(FaceDetection.this);
                        return;
                    } else {
                        FirebaseAnalytics.getInstance(FaceDetection.this.context).logEvent("verificationFaceSuccess", new Bundle());
                        FaceDetection.goToNextStep(FaceDetection.this);
                    }
                }
            }
        }
    }

    /**
     * Called when detection itself fails, which is different from finding zero faces. Logs the
     * failure and asks the user to retry or contact support.
     */
    public class FaceDetectionFailureListener implements OnFailureListener {
        public FaceDetectionFailureListener() {
        }

        @Override
        public void onFailure(Exception exc) {
            Log.i("hallo", "failure");
            FirebaseAnalytics.getInstance(FaceDetection.this.context).logEvent("verificationFaceError", new Bundle());
            FaceDetection faceDetection = FaceDetection.this;
            faceDetection.showDialog(faceDetection.getString(R.string.FEHLER_), FaceDetection.this.getString(R.string.ERNEUT_ODER_SUPPORT));
        }
    }

    /**
     * A successful upload sets faceUploadState to 2, so the confirm tap at step 4 does not upload
     * again.
     */
    public static class ImageUploadSuccessListener implements OnSuccessListener {
        public final FaceDetection activity;

        public ImageUploadSuccessListener(FaceDetection faceDetection) {
            this.activity = faceDetection;
        }

        @Override
        public void onSuccess(Object snapshot) {
            this.activity.faceUploadState = 2;
        }
    }

    /**
     * Sets faceUploadState to 1, so the next confirm tap at step 4 runs uploadFace again.
     */
    public static class ImageUploadFailureListener implements OnFailureListener {
        public final FaceDetection activity;

        public ImageUploadFailureListener(FaceDetection faceDetection) {
            this.activity = faceDetection;
        }

        @Override
        public void onFailure(Exception exc) {
            this.activity.faceUploadState = 1;
            Log.i("hallo", "img upload fail: " + exc.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.face_detection);
        this.prefs = this.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        this.context = this;
        // A missing extra means step 0, the entry into the wizard.
        this.currentStep = this.getIntent().getDoubleExtra("currentVCDouble", 0.0);
        this.progressBar = findViewById(R.id.progress);
        // Maps steps 0 to 4 onto 6 to 100. Step 0 gives 6, step 2 gives 53, step 4 gives 100.
        int progress = (int)(this.currentStep / this.maxStep * 94.0d + 6.0d);
        this.progressBar.setProgress(progress);
        // Entering step 0 discards drafts from an earlier run, so later steps start from the
        // profile's own values.
        if (this.currentStep == 0.0d) {
            this.prefs.edit().remove("verifyBirthday").apply();
            this.prefs.edit().remove("verifyGender").apply();
        }

        // A draft gender, when present, wins over the profile's saved "gender".
        this.genderKey = "gender";
        if (this.prefs.getString("verifyGender", null) != null)
            this.genderKey = "verifyGender";

        // A stored 0 counts as no draft birthday, so the profile's "birthday" is used instead.
        this.birthdayKey = "birthday";
        if (this.prefs.getLong("verifyBirthday", 0L) != 0)
            this.birthdayKey = "verifyBirthday";

        this.titleLabel = this.findViewById(R.id.titleLabel);
        this.textLabel = this.findViewById(R.id.textLabel);
        this.textLabel2 = this.findViewById(R.id.textLabel2);
        this.textLabel3 = this.findViewById(R.id.textLabel3);
        this.textLabel4 = this.findViewById(R.id.textLabel4);
        this.chosenLabel1 = this.findViewById(R.id.chosenLabel1);
        this.chosenLabel2 = this.findViewById(R.id.chosenLabel2);
        this.faceImageView = this.findViewById(R.id.imgView1);
        this.genderButtonLayout = this.findViewById(R.id.seg1);
        this.birthdayPicker = this.findViewById(R.id.picker1);
        this.maleButton = this.findViewById(R.id.segButton1);
        this.femaleButton = this.findViewById(R.id.segButton2);
        this.otherButton = this.findViewById(R.id.segButton3);
        this.continueButton = this.findViewById(R.id.continueButton);

        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within one second of the last accepted tap are dropped, so a double tap
                // cannot start two activities or two writes.
                if (SystemClock.elapsedRealtime() - FaceDetection.this.lastClickTime < 1000) {
                    return;
                }
                FaceDetection.this.lastClickTime = SystemClock.elapsedRealtime();
                // At every step, a banned user only gets the ban dialog.
                if (FaceDetection.this.chatActions.isBanned(FaceDetection.this.context)) {
                    FaceDetection.this.chatActions.buildBanDialog(FaceDetection.this.context).show();
                    return;
                }
                // Steps 0, 3 and 4 need premium unless the user is a woman not verified as a man
                if ((FaceDetection.this.currentStep != 0
                        && FaceDetection.this.currentStep != 3
                        && FaceDetection.this.currentStep != 4) ||
                        FaceDetection.this.chatActions.isPremium(FaceDetection.this.prefs) ||
                        ((FaceDetection.this.prefs.getString("gender", "w").equals("w")) &&
                                !(FaceDetection.this.prefs.getString("verifyGender", "?").equals("m")))) {

                    // Step 3 takes the selfie. Without the storage and camera permissions, an
                    // explanation overlay is added on top of the content view; with them, the
                    // camera opens and onActivityResult continues the flow.
                    if (FaceDetection.this.currentStep == 3) {
                        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                        if (!Chat.hasPermissions(FaceDetection.this, permissions)) {
                            // Hides the soft keyboard first so it does not cover the overlay.
                            View currentFocus = FaceDetection.this.getCurrentFocus();
                            if (currentFocus != null) {
                                ((InputMethodManager) FaceDetection.this.getSystemService("input_method"))
                                        .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            }
                            View.inflate(FaceDetection.this, R.layout.ask_permission,
                                    (FrameLayout) FaceDetection.this.findViewById(android.R.id.content));
                            ((Button) FaceDetection.this.findViewById(R.id.notNow))
                                    .setOnClickListener(new OverlayRemoveListener(FaceDetection.this));
                            ((Button) FaceDetection.this.findViewById(R.id.weiterButton))
                                    .setOnClickListener(new FaceDetectionClickListener(FaceDetection.this, permissions));
                            ((TextView) FaceDetection.this.findViewById(R.id.explText))
                                    .setText(FaceDetection.this.getString(R.string.PERMISSION_IMG));
                        } else {
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            try {
                                // Request code 1 is the value onActivityResult checks for.
                                FaceDetection.this.startActivityForResult(intent, 1);
                            } catch (ActivityNotFoundException e) {
                                // No installed app can handle the image-capture intent.
                                FaceDetection.this.showDialog(FaceDetection.this.getString(R.string.FEHLER_), FaceDetection.this.getString(R.string.ERNEUT_ODER_SUPPORT));
                            }
                        }
                    } else if (FaceDetection.this.currentStep == 4) {
                        // Retries only a failed upload. With state 0 the upload is still running;
                        // with state 2 it is already done.
                        if (FaceDetection.this.faceUploadState == 1) {
                            FaceDetection.this.uploadFace();
                        }
                        // Copies the drafts into the profile keys before writing the verification
                        // record.
                        FaceDetection.this.prefs.edit().putLong("birthday", FaceDetection.this.prefs.getLong("verifyBirthday", 0)).apply();
                        FaceDetection.this.prefs.edit().putString("gender", FaceDetection.this.prefs.getString("verifyGender", "")).apply();

                        // Reads the birthday through birthdayKey, which is "verifyBirthday"
                        // whenever a draft existed at onCreate.
                        Date birthDate = new Date(FaceDetection.this.prefs.getLong(FaceDetection.this.birthdayKey, 0L));
                        Calendar birthCal = Calendar.getInstance();
                        birthCal.setTime(birthDate);

                        // Calendar months count from 0, hence the + 1; month and day are padded to
                        // two digits. Example: 5 March 1999 yields v1 "1999", v2 "03" and v3 "05".
                        String monthString = String.valueOf(birthCal.get(Calendar.MONTH) + 1);
                        if (monthString.length() == 1) monthString = "0" + monthString;

                        String dayString = String.valueOf(birthCal.get(Calendar.DAY_OF_MONTH));
                        if (dayString.length() == 1) dayString = "0" + dayString;

                        // Record fields: "d" is "0", "t" is the server's write time, v1 to v3 are
                        // the birth date parts, and "w" is the gender under genderKey, or "?" if
                        // none is stored.
                        HashMap<String, Object> verificationData = new HashMap<>();
                        verificationData.put("d", "0");
                        verificationData.put("t", com.google.firebase.firestore.FieldValue.serverTimestamp());
                        verificationData.put("v1", String.valueOf(birthCal.get(Calendar.YEAR)));
                        verificationData.put("v2", monthString);
                        verificationData.put("v3", dayString);
                        verificationData.put("w", FaceDetection.this.prefs.getString(FaceDetection.this.genderKey, "?"));

                        // set replaces the whole document keyed by googleID, so a repeated
                        // confirmation overwrites the earlier record. The listeners below handle
                        // the result on the main thread.
                        Task<Void> verificationTask =
                                FirebaseFirestore.getInstance().collection("zVerification").document(FaceDetection.this.prefs.getString("googleID", "abc")).set(verificationData);

                        VerificationSuccessListener successListener = new VerificationSuccessListener(FaceDetection.this);
                        Executor executor = TaskExecutors.MAIN_THREAD;
                        verificationTask.addOnSuccessListener(executor, successListener);

                        FaceUploadFailureListener failureListener = new FaceUploadFailureListener(FaceDetection.this);
                        verificationTask.addOnFailureListener(executor, failureListener);
                    } else {
                        // Steps 0, 1 and 2 advance directly; the gender check for step 1 happens
                        // inside goToNextStep.
                        FaceDetection.goToNextStep(FaceDetection.this);
                    }
                    return;
                }
                // Reached only when the premium condition above fails; no dialog is shown if the
                // activity is closing.
                if (FaceDetection.this.isFinishing()) {
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(FaceDetection.this).create();
                dialog.setTitle(FaceDetection.this.getString(R.string.PREMIUM_FUNKTION));
                dialog.setMessage(FaceDetection.this.getString(R.string.PREMIUM_VERIFIZIERUNG));
                // The upgrade button opens the VIP screen with "whichInt" 1. It is left out at
                // step 4, where only the cancel button remains.
                if (FaceDetection.this.currentStep != 4) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            FaceDetection.this.chatActions.getPremiumButtonText(FaceDetection.this.context, FaceDetection.this.prefs),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    FirebaseAnalytics.getInstance(FaceDetection.this.context).logEvent("becomePremiumVerifizierung", new Bundle());
                                    Intent intent = new Intent(FaceDetection.this, VIP.class);
                                    intent.putExtra("whichInt", 1);
                                    FaceDetection.this.startActivity(intent);
                                }
                            });
                }
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, FaceDetection.this.getString(R.string.ABBRECHEN_), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Each branch makes visible only the views its step needs; all other views keep their
        // layout visibility.
        if (this.currentStep == 0.0) {
            this.titleLabel.setText(this.getString(R.string.PROFIL_VERIFIZIEREN));
            this.textLabel.setText(this.getString(R.string.ACCOUNT_VERIFIZIEREN_TEXT));
        } else if (this.currentStep == 1.0) {
            this.titleLabel.setText(this.getString(R.string.GESCHLECHT_));
            this.textLabel.setVisibility(View.GONE);
            this.chosenLabel1.setVisibility(View.VISIBLE);
            this.genderButtonLayout.setVisibility(View.VISIBLE);

            // Preselects the segment for the stored gender; when nothing is stored, it counts as
            // "m".
            if (this.prefs.getString(this.genderKey, "m").equals("m")) {
                this.chatActions.styleSegmentsFirst(this.context, this.maleButton, this.femaleButton, this.otherButton);
            } else if (this.prefs.getString(this.genderKey, "m").equals("w")) {
                this.chatActions.styleSegmentsSecond(this.context, this.maleButton, this.femaleButton, this.otherButton);
            } else {
                this.chatActions.styleSegmentsThird(this.context, this.maleButton, this.femaleButton, this.otherButton);
            }
            // The in-memory choice starts from the stored gender and is saved only when continue
            // calls goToNextStep.
            this.gender = this.prefs.getString(this.genderKey, "m");
            this.chosenLabel1.setText(this.genderLabel());
            this.textLabel4.setVisibility(View.VISIBLE);
            this.maleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing "m" or "w" clears the "changeGender" flag, while the third option
                    // sets it to "2".
                    FaceDetection.this.prefs.edit().remove("changeGender").apply();
                    FaceDetection.this.gender = "m";
                    FaceDetection.this.chatActions.styleSegmentsFirst(FaceDetection.this.context, FaceDetection.this.maleButton, FaceDetection.this.femaleButton, FaceDetection.this.otherButton);
                    FaceDetection.updateGenderLabel(FaceDetection.this);
                }
            });
            this.femaleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FaceDetection.this.prefs.edit().remove("changeGender").apply();
                    FaceDetection.this.gender = "w";
                    FaceDetection.this.chatActions.styleSegmentsSecond(FaceDetection.this.context, FaceDetection.this.maleButton, FaceDetection.this.femaleButton, FaceDetection.this.otherButton);
                    FaceDetection.updateGenderLabel(FaceDetection.this);
                }
            });
            this.otherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FaceDetection.this.prefs.edit().putString("changeGender", "2").apply();
                    FaceDetection.this.gender = "?";
                    FaceDetection.this.chatActions.styleSegmentsThird(FaceDetection.this.context, FaceDetection.this.maleButton, FaceDetection.this.femaleButton, FaceDetection.this.otherButton);
                    FaceDetection.updateGenderLabel(FaceDetection.this);
                }
            });
        } else if (this.currentStep == 2.0) {
            // This step always edits the draft key. When no draft exists, the draft is seeded from
            // the profile's "birthday" so the picker opens on the known date.
            this.birthdayKey = "verifyBirthday";
            if (this.prefs.getLong("verifyBirthday", 0L) == 0L) {
                this.prefs.edit().putLong("verifyBirthday", this.prefs.getLong("birthday", 0L)).apply();
            }

            this.titleLabel.setText(this.getString(R.string.GEBURTSDATUM_));
            this.textLabel.setVisibility(View.GONE);
            this.chosenLabel1.setVisibility(View.VISIBLE);
            this.chosenLabel2.setVisibility(View.VISIBLE);
            this.birthdayPicker.setVisibility(View.VISIBLE);

            this.birthdayCalendar = Calendar.getInstance();
            this.birthdayCalendar.setTimeInMillis(this.prefs.getLong(this.birthdayKey, 0L));
            // Every change is saved at once to "verifyBirthday", so step 4 sees it without an
            // explicit save.
            this.birthdayPicker.init(this.birthdayCalendar.get(Calendar.YEAR), this.birthdayCalendar.get(Calendar.MONTH), this.birthdayCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                    int dayOfMonth = picker.getDayOfMonth();
                    int month = picker.getMonth();
                    int year = picker.getYear();
                    FaceDetection.this.birthdayCalendar.set(year, month, dayOfMonth);
                    FaceDetection.this.prefs.edit().putLong("verifyBirthday", FaceDetection.this.birthdayCalendar.getTimeInMillis()).apply();
                    FaceDetection.this.updateAgeLabel();
                }
            });

            // Limits the picker to ages from minAge to maxAge (defaults 17 and 99). The latest
            // allowed date is today minus minAge years; the earliest is today minus maxAge years.
            // Example: with the defaults in 2024, dates run from 1925 to 2007 on today's month and
            // day.
            int minAge = this.prefs.getInt("minAge", 17);
            int maxAge = this.prefs.getInt("maxAge", 99);
            Calendar latestBirthday = Calendar.getInstance();
            latestBirthday.add(Calendar.YEAR, -minAge);
            Calendar earliestBirthday = Calendar.getInstance();
            earliestBirthday.add(Calendar.YEAR, -maxAge);
            this.birthdayPicker.setMinDate(earliestBirthday.getTimeInMillis());
            this.birthdayPicker.setMaxDate(latestBirthday.getTimeInMillis());

            this.updateAgeLabel();

            this.textLabel3.setVisibility(View.VISIBLE);
        } else if (this.currentStep == 3.0) {
            this.titleLabel.setText(this.getString(R.string.BITTE_LAECHELN));
            this.textLabel.setText(this.getString(R.string.NIMM_SELFIE_AUF));
            this.textLabel2.setText(this.getString(R.string.WER_SIEHT_FOTO));
            this.textLabel2.setVisibility(View.VISIBLE);
            this.faceImageView.setVisibility(View.VISIBLE);
        } else if (this.currentStep == 4) {
            // Step 4 shows the draft answers and the selfie from step 3. The upload starts as soon
            // as the screen is built, so it runs while the user reviews the summary.
            this.titleLabel.setText(this.getString(R.string.BESTAETIGEN_));
            this.textLabel.setText(this.getString(R.string.GESCHLECHT_) + ": " + this.genderLabel()
                    + "\n" + this.getString(R.string.GEBURTSDATUM_) + ": " + this.formatBirthday());
            this.textLabel2.setText(this.getString(R.string.WER_SIEHT_FOTO));
            this.textLabel2.setVisibility(View.VISIBLE);
            this.faceImageView.setVisibility(View.VISIBLE);
            this.continueButton.setText(this.getString(R.string.BESTAETIGEN_));

            this.faceImage = this.getIntent().getByteArrayExtra("faceImg");
            if (this.faceImage != null) {
                byte[] imageBytes = this.faceImage;
                BitmapDrawable drawable = new BitmapDrawable(this.getResources(), BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                this.faceImageView.setImageDrawable(drawable);

                this.uploadFace();
            }
        }
    }

    /**
     * Reloads birthdayCalendar from prefs under birthdayKey and formats it in the default locale's
     * long date style (DateFormat style 1). updateAgeLabel relies on this reload, because it reads
     * birthdayCalendar afterwards.
     */
    public final String formatBirthday() {
        this.birthdayCalendar = Calendar.getInstance();
        this.birthdayCalendar.setTimeInMillis(this.prefs.getLong(this.birthdayKey, 0));
        return DateFormat.getDateInstance(1).format(this.birthdayCalendar.getTime());
    }

    /**
     * Outside step 1 the gender is reloaded from prefs so the label matches what was saved; at
     * step 1 the unsaved in-memory choice is shown. "m" maps to male, "w" to female and any other
     * value to no answer.
     */
    public final String genderLabel() {
        if (this.currentStep.doubleValue() != 1.0d) {
            this.gender = this.prefs.getString(this.genderKey, "m");
        }
        return getString(this.gender.equals("m") ? R.string.MAENNLICH_ : this.gender.equals("w") ? R.string.WEIBLICH_ : R.string.KEINE_ANGABE);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.currentStep.doubleValue() == 0.0d) {
            this.prefs.edit().remove("verifyGender").apply();
        }
    }

}
