package app.ui;

import android.view.View;

import com.ixvebex.app.Comments;

/**
 * Opens the link of the hosting Comments screen's post (post.url) in a browser. The adapter's
 * listener must be a Comments.FeedCallback, or the cast throws.
 */
public class CommentsClickListener2 implements View.OnClickListener {

public final FeedAdapter2.FeedViewHolder holder;

public CommentsClickListener2(final FeedAdapter2.FeedViewHolder holder, final FeedAdapter2 adapter2) {
    this.holder = holder;
}

@Override
public void onClick(View v) {
    FeedAdapter2.FeedListener listener = holder.host.listener;
    holder.getAdapterPosition();
    Comments.FeedCallback listener2 = (Comments.FeedCallback) listener;
    Comments host = listener2.comments;
    host.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(host.post.url)));
}

}
