/*
 * Click handler for a comment row that calls Comments.handleItemAction with action code 1. Row 0
 * passes only the main item with a null comment, and every later row passes the comment at its
 * position minus one.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.Comments;

public class CommentsPrevListener implements View.OnClickListener {
        public final FeedAdapter2.FeedViewHolder h;
        public CommentsPrevListener(FeedAdapter2.FeedViewHolder h, FeedAdapter2 a) {
            this.h = h;
        }
        @Override
        public void onClick(View v) {
            int pos = h.getAdapterPosition();
            Comments.FeedCallback f = (Comments.FeedCallback) h.host.listener;
            if (pos == 0) {
                Comments.handleItemAction(f.comments, f.comments.mainItem, 1, null);
            } else {
                // The offset of one exists because row 0 shows the main item; row 1 maps to
                // comments.get(0).
                ChatItem item = f.comments.comments.get(pos - 1);
                Comments.handleItemAction(f.comments, f.comments.mainItem, 1, item);
            }
        }
    }
