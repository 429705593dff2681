/*
 * Success handler for a profile verification task. It logs a "verificationSuccessful" analytics
 * event and stores "2" under two profile-verification preference keys. It then opens
 * BottomActivity as a fresh task.
 */
package app.ui;

import android.content.Intent;

import app.util.PrefHelper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvebex.app.BottomActivity;
import com.ixvebex.app.FaceDetection;

public class VerificationSuccessListener implements OnSuccessListener<Void> {
    public final FaceDetection detection;

    public void onSuccess(Void result) {
        PrefHelper.logEvent(FirebaseAnalytics.getInstance(this.detection.context), "verificationSuccessful");
        PrefHelper.putString(this.detection.prefs, "verifiedProfile", "2");
        this.detection.prefs.edit().putString("verifiedProfileNew", "2").apply();
        Intent intent = new Intent(this.detection, BottomActivity.class);
        // 268468224 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, so the existing back
        // stack is cleared before BottomActivity starts.
        intent.addFlags(268468224);
        this.detection.startActivity(intent);
    }

    public VerificationSuccessListener(FaceDetection detection) {
        this.detection = detection;
    }
}
