/*
 * Opens the options popup for a feed post after a premium check. Each menu choice goes to a
 * PostMenuListener that receives the callback, the post, its position and the loaded
 * subscriptions.
 */
package app.ui;

import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import com.ixvebex.app.BottomActivity;
import com.ixvebex.app.Feed;
import com.ixvebex.app.FeedActivity;
import com.ixvebex.app.R;

import java.util.HashMap;
import java.util.Objects;

public class FeedPopupMenuListener implements View.OnClickListener {
public final FeedAdapter.FeedViewHolder holder;

@Override
public void onClick(View view) {
    FeedAdapter.FeedViewHolder feedViewHolder = holder;
    FeedAdapter.FeedCallback feedCallback = feedViewHolder.adapter.callback;
    int position = feedViewHolder.f();
    Feed.PostCallback postCallback = (Feed.PostCallback) feedCallback;
    Objects.requireNonNull(postCallback);
    if (position >= 0 && position < postCallback.feed.posts.size()) {
        Feed feed = postCallback.feed;
        int feedType = feed.feedType;
        FragmentActivity activity = feed.e();
        // From feedType 10 up the host is cast to FeedActivity, below that to BottomActivity. A
        // true result from either premium check with "F" ends the click without a menu.
        if (feedType >= 10) {
            if (((FeedActivity) activity).requirePremium("F")) {
                return;
            }
        } else if (((BottomActivity) activity).checkFeedPremium("F")) {
            return;
        }
        ChatItem chatItem = feed.posts.get(position);
        // Subscriptions are loaded once and shared with the menu listener, so the item 0 title and
        // the chosen action see the same map.
        HashMap<String, HashMap<String, String>> subscriptions = feed.helper.loadSubscriptions(feed.prefs);
        PopupMenu popupMenu = new PopupMenu(feed.e(), view);
        popupMenu.setOnMenuItemClickListener(new PostMenuListener(postCallback, chatItem, position, subscriptions));
        popupMenu.getMenuInflater().inflate(R.menu.menu_more_feed, popupMenu.getMenu());
        // Item 0 shows whether this post (by postId) is among the subscriptions.
        String subscribed = feed.getString(subscriptions.containsKey(chatItem.postId) ? R.string.JA_ : R.string.NEIN_);
        popupMenu.getMenu().getItem(0).setTitle(feed.getString(R.string.ABONNIERT_, subscribed));
        // Item 1 is retitled only for the viewer's own posts, matched by userId against "googleID"
        // (default "abc"). Other posts keep the title from the menu resource.
        if (chatItem.userId.equals(feed.prefs.getString("googleID", "abc"))) {
            popupMenu.getMenu().getItem(1).setTitle(feed.getString(R.string.POST_LOESCHEN));
        }
        popupMenu.show();
    }
}

public FeedPopupMenuListener(FeedAdapter.FeedViewHolder feedViewHolder, FeedAdapter feedAdapter) {
    this.holder = feedViewHolder;
}
}
