/*
 * Dialog button handler created by VerifiedProfileClickListener: it dismisses the dialog first,
 * then starts the FaceDetection activity from that listener's context.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixvebex.app.FaceDetection;

public class StartFaceDetectionListener implements DialogInterface.OnClickListener {
    public final VerifiedProfileClickListener owner;

    public StartFaceDetectionListener(VerifiedProfileClickListener verifiedProfileClickListener) {
        this.owner = verifiedProfileClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        Intent detectionIntent = new Intent(owner.context, FaceDetection.class);
        owner.context.startActivity(detectionIntent);
    }
}
