/*
 * Click handler for a comment row that calls Comments.handleItemAction with action code 2. It maps
 * the row's adapter position to an item: row 0 passes null for the main item alone, and any later
 * row passes the comment one position earlier.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.Comments;

public class CommentsNextListener implements View.OnClickListener {
        public final FeedAdapter2.FeedViewHolder h;
        public CommentsNextListener(FeedAdapter2.FeedViewHolder h, FeedAdapter2 a) {
            this.h = h;
        }
        @Override
        public void onClick(View v) {
            // The position is read at click time, not at bind time; for example row 3 maps to
            // comments.get(2).
            int pos = h.getAdapterPosition();
            Comments.FeedCallback f = (Comments.FeedCallback) h.host.listener;
            if (pos == 0) {
                Comments.handleItemAction(f.comments, f.comments.mainItem, 2, null);
            } else {
                Comments.handleItemAction(
                        f.comments, f.comments.mainItem, 2, f.comments.comments.get(pos - 1));
            }
        }
    }
