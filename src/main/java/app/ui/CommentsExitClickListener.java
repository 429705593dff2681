/*
 * Dialog button handler that closes the dialog and finishes the activity held by the feed
 * callback's host. It then sets the slide-back animations for that exit through
 * overridePendingTransition.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Comments;
import com.ixvebex.app.R;

public class CommentsExitClickListener implements DialogInterface.OnClickListener {

    public final Comments.FeedCallback host;

    public CommentsExitClickListener(Comments.FeedCallback host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        host.host.finish();
        host.host.overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }
}
