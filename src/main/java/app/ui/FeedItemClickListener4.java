/*
 * Click handler for a feed row that opens the comments for the post shown in that row.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.Feed;

public class FeedItemClickListener4 implements View.OnClickListener {
    public final FeedAdapter.FeedViewHolder holder;

    public FeedItemClickListener4(FeedAdapter.FeedViewHolder holder, FeedAdapter feedAdapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

            final int index = holder.f();
            // The adapter's callback must be a Feed.PostCallback; any other type throws
            // ClassCastException here.
            Feed.PostCallback callback = (Feed.PostCallback) holder.adapter.callback;
            // ignore clicks on positions outside the current feed list
            if (index >= 0 && index < callback.feed.posts.size()) {
                ChatItem item = callback.feed.posts.get(index);
                Feed feed = callback.feed;
                // Both the post and its index are passed, so Feed opens comments for that exact
                // entry.
                feed.openComments(item, index);
            }

    }
}
