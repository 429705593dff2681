package app.ui;

import android.util.Log;

import com.ixvebex.app.Comments;

import d.e.b.c.o.OnSuccessListener;
import d.e.e.z.DocumentSnapshot;

import java.util.HashMap;

/**
 * When the author document loads, fills the profile fields and updates the comments if the stored
 * name differs.
 */
public class EmojiSaveListener implements OnSuccessListener <DocumentSnapshot> {
    public final ChatItem emoji;
    public final ChatItem[] emojis;
    public final Comments.ProfileListener comments;

    public EmojiSaveListener(Comments.ProfileListener comments, ChatItem[] emojis, ChatItem emoji) {
        this.comments = comments;
        this.emojis = emojis;
        this.emoji = emoji;
    }

    @Override
    public void onSuccess(DocumentSnapshot uSnap) {
        if (uSnap.b()) {
            // The name is read before fillProfileFields, so the comparison uses the old name.
            // emojis must be non-empty.
            String name = emojis[0].name;

            HashMap <String, Object> userData =
                    comments.owner.profileHelper.mapFromDocument(uSnap, 0);
            comments.owner.profileHelper.fillProfileFields(userData,
                    comments.owner.profileData,
                    comments.owner.getResources(), emojis[0]);

            // check if the emoji name has changed
            // if the name stored in ChatItem is not equal to the name stored in Firestore
            if (!name.equals(String.valueOf(uSnap.c("n")))) {

                // String.valueOf turns a missing "n" into "null", which counts as a change.
                Log.i("hallo", "change emoji name");

                comments.owner.profileHelper.updateAuthorName(comments.owner.commentList, emoji, comments.owner.postId);

                //rebind messages
                comments.owner.rebindComments();

                // refresh the recycler view
                comments.owner.adapter.a_4.b();
            }

            // Runs whether or not the name changed.
            Comments.refreshItem(comments.owner, emojis[0]);

        }
    }
}
