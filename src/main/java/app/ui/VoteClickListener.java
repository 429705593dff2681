package app.ui;

import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.Comments;

import d.e.b.c.o.Task;
import d.e.e.z.DocumentSnapshot;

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

        ChatItem[] post = new ChatItem[1];
        ChatItem comment = null;
        if(position == 0) {
            post[0] = listener.host.post;
        } else {
            post[0] = listener.host.comments.get(position - 1);
            comment = post[0];
        }

        if(listener.host.helper.isHidden(listener.host.context, listener.host.prefs, listener.host, post[0])) {
            return;
        } else if(listener.host.helper.canFetch(listener.host.context) && post[0].profile == null) {
            Task<DocumentSnapshot> profileTask = FirebaseFirestore.c().a("p").p(post[0].userId).c();
            Executor executor = d.e.b.c.o.l.a;
            profileTask.h(executor, new EmojiSaveListener(listener, post, comment));
            profileTask.f(executor, new CommentFailureListener(listener));
        } else {
            Comments.showProfile(listener.host, post[0]);
    }}
}
