/*
 * Handles a fetched user document for a comment author. When the document exists, it builds a
 * fresh profile for the first ChatItem in the array, copies a changed display name into the
 * comment list, then shows that profile. Only emojis[0] is read or updated. A missing document
 * changes nothing and shows no profile.
 */
package app.ui;

import android.util.Log;

import com.ixvebex.app.Comments;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;

public class EmojiSaveListener implements OnSuccessListener <DocumentSnapshot> {
    public final ChatItem emoji;
    public final ChatItem[] emojis;
    public final Comments.FeedCallback comments;

    public EmojiSaveListener(Comments.FeedCallback comments, ChatItem[] emojis, ChatItem emoji) {
        this.comments = comments;
        this.emojis = emojis;
        this.emoji = emoji;
    }

    @Override
    public void onSuccess(DocumentSnapshot uSnap) {
        if (uSnap.exists()) {
            String name = emojis[0].name;

            HashMap <String, Object> userData =
                    comments.owner.profileHelper.mapFromDocument(uSnap, 0);
            emojis[0].profile = comments.owner.profileHelper.createProfile(userData,
                    emojis[0].userId,
                    comments.owner, comments.owner.getResources());

            // check if the emoji name has changed
            // if the name stored in ChatItem is not equal to the name stored in Firestore
            if (!name.equals(String.valueOf(uSnap.get("n")))) {

                Log.i("hallo", "change emoji name");

                // String.valueOf turns a missing "n" field into the text "null", so a document
                // without a name also counts as a change and goes through updateAuthorName.
                comments.owner.updateAuthorName(emojis[0].userId, String.valueOf(uSnap.get("n")));

                //rebind messages
                comments.owner.refreshComments();

                // refresh the recycler view
                comments.owner.adapter.notifyDataSetChanged();
            }

            Comments.showProfile(comments.owner, emojis[0]);

        }
    }
}
