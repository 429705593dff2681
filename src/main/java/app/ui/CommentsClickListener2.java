/*
 * On click, reloads the comments of the post shown by the hosting Comments screen.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.Comments;

public class CommentsClickListener2 implements View.OnClickListener {

public final FeedAdapter2.FeedViewHolder holder;

public CommentsClickListener2(final FeedAdapter2.FeedViewHolder holder, final FeedAdapter2 adapter2) {
    this.holder = holder;
}

@Override
public void onClick(View v) {
    FeedAdapter2.FeedListener listener = holder.host.listener;
    holder.getAdapterPosition();
    // The adapter's listener must be a Comments.FeedCallback, which gives access to its Comments
    // screen.
    Comments.FeedCallback listener2 = (Comments.FeedCallback) listener;
    Comments host = listener2.comments;
    host.helper.reloadComments(host.postKey, host.commentList);
}

}
