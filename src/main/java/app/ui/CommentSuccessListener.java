/*
 * Runs after a comment write succeeds. It records the send time in a list of the latest three
 * times, saved as JSON under commentTimeArray, and adds the user to the post's commenter ids. It
 * then installs the new comment map, refreshes and redraws the list, and scrolls down. Finally it
 * drops the stored draft and post entry, restores the send button, hides the spinner and closes
 * the keyboard. The timestamps list and comment map are the caller's objects, which are changed
 * and stored as given.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvebex.app.Comments;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentSuccessListener implements com.google.android.gms.tasks.OnSuccessListener<Void> {

    public final Comments comments;
    public final ArrayList timestamps;
    public final long timestamp;
    public final HashMap commentMap;

    public CommentSuccessListener(Comments comments, ArrayList timestamps, long timestamp, HashMap commentMap) {
        this.comments = comments;
        this.timestamps = timestamps;
        this.timestamp = timestamp;
        this.commentMap = commentMap;
    }

    @Override
    public void onSuccess(Void o) {
        // Newest first: [t3, t2, t1] becomes [t4, t3, t2, t1], and removing index 3 drops t1,
        // keeping three entries.
        timestamps.add(0, timestamp);
        if (timestamps.size() > 3) {
            timestamps.remove(3);
        }
        comments.prefs.edit().putString("commentTimeArray", comments.gson.toJson(timestamps)).apply();
        // The contains check keeps the user's id from being added twice; "abc" is the fallback
        // when no googleID is stored.
        if (!comments.post.commenterIds.contains(comments.prefs.getString("googleID", "abc"))) {
            comments.post.commenterIds.add(comments.prefs.getString("googleID", "abc"));
        }
        comments.post.commentMap = commentMap;
        comments.refreshComments();
        comments.adapter.notifyDataSetChanged();
        comments.recyclerView.smoothScrollToPosition(comments.comments.size());
        comments.prefs.edit().remove(comments.draftKey).apply();
        app.util.PrefHelper.remove(comments.prefs, comments.post.postId);
        comments.sendButton.setVisibility(View.VISIBLE);
        comments.sendButton.setEnabled(true);
        comments.progressBar.setVisibility(View.GONE);
        // getCurrentFocus can be null, in which case neither focus nor the keyboard is touched.
        View currentFocus = comments.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
            InputMethodManager imm = (InputMethodManager) comments.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }
}
