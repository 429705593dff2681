/*
 * Builds and shows the overflow menu of one row on the Comments screen. Row 0 is the post itself
 * and row n is comment n-1, so the adapter position is range-checked against the comment count
 * first. The subscription map is reloaded from prefs on every tap so that the first item's title
 * shows the current state. Menu clicks go to a CommentMenuListener built for the chosen item.
 */
package app.ui;

import android.view.View;
import android.widget.PopupMenu;

import com.ixvebex.app.Comments;
import com.ixvebex.app.R;

/**
 * More button of a Comments row: menu_more_feed with the post's subscription state and, for the
 * user's own post or comment, delete in place of report (CommentMenuListener does the work).
 */
public class CommentMenuClickListener implements View.OnClickListener {
    public final FeedAdapter2.FeedViewHolder holder;

    public CommentMenuClickListener(FeedAdapter2.FeedViewHolder holder, FeedAdapter2 adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition is -1 while a row is being removed or laid out again. The range check
        // below turns that case into a no-op.
        int position = holder.getAdapterPosition();
        Comments.FeedCallback callback = (Comments.FeedCallback) holder.host.listener;
        Comments comments = callback.comments;
        // The valid range is 0..comments.size(). For example, with 3 comments the positions are 0
        // to 3, and position 3 maps to comments.get(2).
        if (position < 0 || position > comments.comments.size()) return;
        ChatItem item = position == 0 ? comments.post : comments.comments.get(position - 1);
        comments.subscriptions = comments.helper.loadSubscriptions(comments.prefs);
        PopupMenu popupMenu = new PopupMenu(comments, view);
        // For the post row both comment arguments are null, so the listener acts on the post. For
        // a comment row the item is passed in both slots.
        popupMenu.setOnMenuItemClickListener(new CommentMenuListener(callback, item, position == 0 ? null : item, position, position == 0 ? null : item));
        popupMenu.getMenuInflater().inflate(R.menu.menu_more_feed, popupMenu.getMenu());
        // Subscriptions are stored per post, so a comment row also shows the state of its post.
        String subscribed = comments.getString(comments.subscriptions.containsKey(comments.post.postId) ? R.string.JA_ : R.string.NEIN_);
        popupMenu.getMenu().getItem(0).setTitle(comments.getString(R.string.ABONNIERT_, subscribed));
        // Ownership is a string compare with the stored googleID. For the user's own entry, item 1
        // is retitled with the post-delete or the comment-delete wording; otherwise it keeps its
        // inflated title.
        if (item.userId.equals(comments.prefs.getString("googleID", "abc"))) {
            popupMenu.getMenu().getItem(1).setTitle(comments.getString(position == 0 ? R.string.POST_LOESCHEN : R.string.LOESCHEN_));
        }
        popupMenu.show();
    }
}
