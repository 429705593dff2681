/*
 * Click handler on the feed that opens a video call for the activity's current item, tagged with
 * the string given at construction. It stops early when requirePremium returns true, or when the
 * item's account type is "veho" and the user is not premium, which shows a confirmation dialog
 * with the same tag.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.FeedActivity;

public class FeedItemClickListener5 implements View.OnClickListener {
        public final FeedActivity a;
        public final String t;
        public FeedItemClickListener5(FeedActivity a, String t) {
            this.a = a;
            this.t = t;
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
            // The overlay is removed only on the path that goes on to open the call.
            a.removeOverlay();
            a.helper.openVideoCall(a.context, a.prefs, a, a.currentItem, t);
        }
    }
