/*
 * Click handler that asks the owning FeedActivity to remove its overlay, whichever view was
 * clicked.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.FeedActivity;

public class FeedActivityClickListener implements View.OnClickListener {
    public final FeedActivity activity;

    public FeedActivityClickListener(FeedActivity owner) {activity = owner;}

    @Override
    public void onClick(View view) {
        activity.removeOverlay();
    }
}
