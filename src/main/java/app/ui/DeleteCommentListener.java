/*
 * Dialog button handler that deletes one comment from the map stored as JSON under "commentDic" in
 * preferences. It parses the map with Gson and removes the entry keyed by the comment's id. It
 * then writes the JSON back, reloads the comments and refreshes the adapter so the list shows the
 * change.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Notifications;

import java.lang.reflect.Type;
import java.util.HashMap;

public class DeleteCommentListener implements DialogInterface.OnClickListener {
    public final ChatItem comment;
    public final Notifications.NotificationLongClickHandler notifications;

    public DeleteCommentListener(Notifications.NotificationLongClickHandler notifications, ChatItem commentItem) {
        this.notifications = notifications;
        this.comment = commentItem;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        Type type = new com.google.gson.reflect.TypeToken<HashMap<String, HashMap<String, String>>>() {
        }.getType();
        String string = this.notifications.notifications.prefs.getString("commentDic", null);
        HashMap hashMap = (HashMap) this.notifications.notifications.gson.fromJson(string, type);
        // With no stored value, Gson returns null; the empty map lets the remove and the write go
        // ahead.
        if (hashMap == null) {
            hashMap = new HashMap();
        }
        // Removing an id that is not present leaves the map unchanged, but it is still written
        // back.
        hashMap.remove(this.comment.id);
        this.notifications.notifications.prefs.edit().putString("commentDic", this.notifications.notifications.gson.toJson(hashMap)).apply();
        this.notifications.notifications.loadComments();
        this.notifications.notifications.adapter.notifyDataSetChanged();
    }
}
