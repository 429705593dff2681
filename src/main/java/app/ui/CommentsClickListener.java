/*
 * Click handler on the Comments screen that opens a video call for the current item with tag "C".
 * Two gates can end the click first: an overlay that closeOverlay handles, and a "veho" account
 * item when the user is not premium, which shows a confirmation dialog instead.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.Comments;

public class CommentsClickListener implements View.OnClickListener {
        public final Comments c;
        public CommentsClickListener(Comments c) {
            this.c = c;
        }
        @Override
        public void onClick(View v) {
            // A true result from closeOverlay("F") ends the click here, before any premium check.
            if (c.closeOverlay("F")) {
                return;
            }
            if ("veho".equals(c.currentItem.accountType)) {
                if (!c.helper.isPremium(c.prefs)) {
                    Comments.showConfirmationDialog(c);
                    return;
                }
            }
            // prepareRequest runs before openVideoCall on every path that reaches the call.
            c.prepareRequest();
            c.helper.openVideoCall(c.context, c.prefs, c, c.currentItem, "C");
        }
    }
