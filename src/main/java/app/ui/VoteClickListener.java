/*
 * Handles a click on a row's name button by finding the post or comment at that row and opening
 * its author. tryOpenChat is tried first. If it declines and the device is online but the item has
 * no profile yet, the profile is fetched from Firestore collection "p" and handed to
 * EmojiSaveListener; otherwise showProfile opens it directly.
 */
package app.ui;

import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.Comments;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.concurrent.Executor;

public class VoteClickListener implements View.OnClickListener {
    public final FeedAdapter2.FeedViewHolder holder;
    public VoteClickListener(FeedAdapter2.FeedViewHolder holder, FeedAdapter2 owner) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        FeedAdapter2.FeedListener feedListener = holder.host.listener;
        int position = holder.f();
        Comments.FeedCallback listener = (Comments.FeedCallback) feedListener;

        // A one-element array gives the async listener the same slot to read. comment stays null
        // for the post at position 0.
        ChatItem[] post = new ChatItem[1];
        ChatItem comment = null;
        if(position == 0) {
            post[0] = listener.host.post;
        } else {
            // Position 1 maps to index 0 of the callback host's comments list.
            post[0] = listener.host.comments.get(position - 1);
            comment = post[0];
        }

        if(listener.host.helper.tryOpenChat(listener.host, listener.host.prefs, listener.host, post[0])) {
            return;
        } else if(listener.host.helper.isOnline(listener.host.context) && post[0].profile == null) {
            Task<DocumentSnapshot> profileTask = FirebaseFirestore.getInstance().collection("p").document(post[0].userId).get();
            Executor executor = TaskExecutors.MAIN_THREAD;
            profileTask.addOnSuccessListener(executor, new EmojiSaveListener(listener, post, comment));
            profileTask.addOnFailureListener(executor, new CommentFailureListener(listener));
        } else {
            Comments.showProfile(listener.host, post[0]);
    }}
}
