/*
 * On click, removes the last, topmost child of the given FaceDetection activity's content frame;
 * the frame must hold at least one child.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.ixvebex.app.FaceDetection;

public class OverlayRemoveListener implements View.OnClickListener {

    public final FaceDetection detection;

    public OverlayRemoveListener(final FaceDetection detection) {
        this.detection = detection;
    }

    @Override
    public void onClick(View v) {
        FrameLayout layout = detection.findViewById(android.R.id.content);
        layout.removeViewAt(layout.getChildCount() - 1);
    }
}
