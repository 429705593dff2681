/*
 * Click handler that passes the tapped post to Feed.handleHeart with argument 2, reaching the feed
 * through the adapter callback cast to Feed.PostCallback.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.Feed;

import java.util.Objects;

public class FeedItemClickListener3 implements View.OnClickListener {
public final FeedAdapter.FeedViewHolder viewHolder;

@Override
public void onClick(View view) {
    FeedAdapter.FeedViewHolder feedViewHolder = viewHolder;
    FeedAdapter.FeedCallback feedCallback = feedViewHolder.adapter.callback;
    int position = feedViewHolder.f();
    Feed.PostCallback postCallback = (Feed.PostCallback) feedCallback;
    Objects.requireNonNull(postCallback);
    // The holder's value is checked against posts before use, so an index outside the list does
    // nothing.
    if (position >= 0 && position < postCallback.feed.posts.size()) {
        postCallback.feed.handleHeart(postCallback.feed.posts.get(position), 2);
    }
}

public FeedItemClickListener3(FeedAdapter.FeedViewHolder feedViewHolder, FeedAdapter feedAdapter) {
    this.viewHolder = feedViewHolder;
}
}
