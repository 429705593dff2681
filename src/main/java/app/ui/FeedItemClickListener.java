package app.ui;

import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.Feed;

public class FeedItemClickListener implements View.OnClickListener {

    public final FeedAdapter.FeedViewHolder holder;
    public final FeedAdapter adapter;

    public FeedItemClickListener(FeedAdapter.FeedViewHolder feedViewHolder, FeedAdapter feedAdapter) {
        holder = feedViewHolder;
        adapter = feedAdapter;
    }

    @Override
    public void onClick(View v) {
        FeedAdapter.FeedCallback mCallback = adapter.callback;
        int position = holder.f();

        // The callback must be a Feed.PostClickHandler, or the cast throws.
        Feed.PostClickHandler impl = (Feed.PostClickHandler) mCallback;

        // Positions outside the current post list, including negative ones, are ignored.
        if (position >= 0 && position < impl.this$0.posts.size()) {
            ChatMessage post = impl.this$0.posts.get(position);

            // Goes on only when e() is non-null and openChatOrWarn returns false.
            if (impl.this$0.e() != null && !impl.this$0.helper.openChatOrWarn(impl.this$0.e(), impl.this$0.prefs, impl.this$0.e(), post)) {
                // load the post's missing details first when online
                if (impl.this$0.helper.isOnline(impl.this$0.e()) && post.fourthCriterion == null) {
                    FirebaseFirestore db = FirebaseFirestore.c();
                    d.e.b.c.o.j<d.e.e.z.h> task = db.a("p").p(post.documentId).c();
                    task.h(d.e.b.c.o.l.a, new UpdatePostSuccessListener(impl, post, position));
                    task.f(d.e.b.c.o.l.a, new UpdatePostFailureListener(impl));
                }
                else {
                    Feed.openPost(impl.this$0, post);
                }
            }
        }
    }
}
