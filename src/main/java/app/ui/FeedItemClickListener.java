/*
 * Handles a tap on a feed row: it takes the post at the holder's position in the feed's posts list
 * and, when tryOpenChat returns false, either fetches the poster's document from the Firestore
 * collection p first or opens the post at once. The adapter's callback is cast to
 * Feed.PostCallback without a check.
 */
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

        Feed.PostCallback impl = (Feed.PostCallback) mCallback;

        // Positions outside the posts list, such as a negative one, do nothing.
        if (position >= 0 && position < impl.feed.posts.size()) {
            ChatItem post = impl.feed.posts.get(position);

            // Nothing further happens when e() returns null or when tryOpenChat returns true.
            if (impl.feed.e() != null && !impl.feed.helper.tryOpenChat(impl.feed.e(), impl.feed.prefs, impl.feed.e(), post)) {
                // load the post's missing details first when online
                if (impl.feed.helper.isOnline(impl.feed.e()) && post.characters == null) {
                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                    // The document is keyed by the post's userId; the success listener gets the
                    // post and its position, the failure listener only the callback.
                    com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> task = db.collection("p").document(post.userId).get();
                    task.addOnSuccessListener(new FeedLoadSuccessListener(impl, post, position));
                    task.addOnFailureListener(new FeedFailureListener(impl));
                }
                else {
                    // Offline, or with characters already present, this opens the post's profile
                    // cast to ChatItem when set, otherwise the post itself.
                    impl.feed.openPost(post.profile != null ? (ChatItem) post.profile : post);
                }
            }
        }
    }
}
