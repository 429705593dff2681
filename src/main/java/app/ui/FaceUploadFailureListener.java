/*
 * When an upload task fails, logs the exception message, turns the FaceDetection continue button
 * back on and shows an upload-failed error dialog.
 */
package app.ui;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import com.ixvebex.app.FaceDetection;
import com.ixvebex.app.R;

import app.util.PrefHelper;

public class FaceUploadFailureListener implements OnFailureListener {
    public final FaceDetection detection;

    public FaceUploadFailureListener(FaceDetection detection) {
        this.detection = detection;
    }

    @Override
    public void onFailure(Exception e2) {
        Log.i("hallo", PrefHelper.newBuilder("fail set post ").append(e2.getMessage()).toString());
        // The button is enabled again so the user can retry after the failure.
        detection.continueButton.setEnabled(true);
        detection.showDialog(detection.getString(R.string.FEHLER_), detection.getString(R.string.UPLOAD_FEHLGESCHLAGEN));
    }
}
