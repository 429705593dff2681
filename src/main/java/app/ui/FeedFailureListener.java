/*
 * Failure handler for a feed fetch that writes an info log line tagged "hallo" and drops the
 * exception.
 */
package app.ui;

import android.util.Log;

import com.ixvebex.app.Feed;

public class FeedFailureListener implements com.google.android.gms.tasks.OnFailureListener {

    public FeedFailureListener(Feed.PostCallback feedListener) {

    }

    @Override
    public void onFailure(Exception e) {
        Log.i("hallo", "on failure");
    }
}
