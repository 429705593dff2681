/*
 * Click handler on the feed that sends a chat request for the activity's current item, using the
 * constructor's tag and no extra data. The same two gates can end the click first: a true
 * requirePremium result, or a "veho" item for a non-premium user, which shows a confirmation
 * dialog.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.FeedActivity;

import java.util.ArrayList;

public class FeedSendListener implements View.OnClickListener {
        public final FeedActivity a;
        public final String t;
        public final ArrayList l;
        public FeedSendListener(FeedActivity a, String t, ArrayList l) {
            this.a = a;
            this.t = t;
            this.l = l;
        }
        @Override
        public void onClick(View v) {
            if (a.requirePremium(t)) {
                return;
            }
            if ("veho".equals(a.currentItem.accountType)) {
                if (!a.helper.isPremium(a.prefs)) {
                    FeedActivity.showConfirmDialog(a, t);
                    return;
                }
            }
            // Unlike the video-call listener, the overlay stays in place here, and null is passed
            // as the extra data.
            a.helper.sendChatRequest(a.context, a.prefs, a, a.currentItem, t, null);
        }
    }
