/*
 * Removes the view added last to the FaceDetection activity's content frame, then requests the
 * permissions listed in texts. The request uses code 2, so the permission result callback for this
 * request receives requestCode 2.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.ixvebex.app.FaceDetection;

public class FaceDetectionClickListener implements View.OnClickListener {
    public final FaceDetection activity;
    public final String[] texts;

    @Override
    public void onClick(View view) {
        FrameLayout frameLayout = activity.findViewById(android.R.id.content);

        frameLayout.removeViewAt(frameLayout.getChildCount() - 1);

        ActivityCompat.requestPermissions((Activity) activity.context, texts, 2);
    }

    public FaceDetectionClickListener(FaceDetection activity, String[] texts) {
        this.activity = activity;
        this.texts = texts;
    }
}
