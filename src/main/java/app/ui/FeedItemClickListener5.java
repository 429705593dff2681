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
            // The one tag t goes to removeOverlay, the dialog and startAction, so all three act on
            // the same target.
            if (a.removeOverlay(t)) {
                return;
            }
            if (a.currentItem.status.equals("veho")) {
                if (!a.helper.isAllowed(a.prefs)) {
                    FeedActivity.showConfirmDialog(a, t);
                    return;
                }
            }
            // beginRequest runs before startAction is issued.
            a.beginRequest();
            a.helper.startAction(a.context, a.prefs, a, a.currentItem, t);
        }
    }
