/*
 * Handles a fetched profile document for a feed item. It builds item.profile from the snapshot
 * through the owner's helper, renames the item and redraws its row when field "n" differs, and
 * then opens the post with that profile.
 */
package app.ui;

import com.ixvebex.app.Feed;

public class FeedLoadSuccessListener implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.firestore.DocumentSnapshot> {

    public final int position;
    public final ChatItem item;
    public final Feed.PostCallback feedListener;

    public FeedLoadSuccessListener(Feed.PostCallback feedListener, ChatItem item, int position) {
        this.feedListener = feedListener;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onSuccess(com.google.firebase.firestore.DocumentSnapshot o) {
        com.google.firebase.firestore.DocumentSnapshot saveSnapshot = o;
        // A missing document or a null result from e() leaves the item untouched and opens
        // nothing.
        if (saveSnapshot.exists() && feedListener.owner.e() != null) {
            String oldImage = item.name;
            item.profile = feedListener.owner.helper.createProfile(feedListener.owner.helper.mapFromDocument(saveSnapshot, 0), item.userId, feedListener.owner.e(), feedListener.owner.getResources());
            // String.valueOf turns a missing "n" into the text "null", which then differs from
            // most names and replaces the item name.
            if (!oldImage.equals(String.valueOf(saveSnapshot.get("n")))) {
                item.name = String.valueOf(saveSnapshot.get("n"));
                feedListener.owner.adapter.notifyItemChanged(position);
            }
            // Runs whether or not the name changed; only the row redraw depends on it.
            feedListener.owner.openPost((ChatItem) item.profile);
        }
    }
}
