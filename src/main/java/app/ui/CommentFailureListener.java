/*
 * Failure callback that writes one info-level log line whenever the task fails, without inspecting
 * the exception.
 */
package app.ui;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.ixvebex.app.Comments;

public class CommentFailureListener implements OnFailureListener {

    public CommentFailureListener(Comments.FeedCallback listener) {
       
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.i("hallo", "on failure");
    }
}
