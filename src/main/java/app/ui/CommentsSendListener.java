/*
 * Click handler that sends a chat request for the Comments screen's current item with tag "C" and
 * the screen's extraData. As with the call button, a true closeOverlay("F") consumes the click,
 * and a "veho" item from a non-premium user shows a confirmation dialog instead.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.Comments;

public class CommentsSendListener implements View.OnClickListener {
        public final Comments c;
        public CommentsSendListener(Comments c) {
            this.c = c;
        }
        @Override
        public void onClick(View v) {
            if (c.closeOverlay("F")) {
                return;
            }
            if ("veho".equals(c.currentItem.accountType)) {
                if (!c.helper.isPremium(c.prefs)) {
                    Comments.showConfirmationDialog(c);
                    return;
                }
            }
            c.helper.sendChatRequest(c.context, c.prefs, c, c.currentItem, "C", c.extraData);
        }
    }
