package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Notifications;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Deletes one entry from the "commentDic" map stored in prefs, saves the map back, then reloads
 * and refreshes the list.
 */
public class DeleteCommentListener implements DialogInterface.OnClickListener {
    public final ChatItem comment;
    public final Notifications.NotificationsAdapter notifications;

    public DeleteCommentListener(Notifications.NotificationsAdapter notifications, ChatItem commentItem) {
        this.notifications = notifications;
        this.comment = commentItem;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        Type type = new d.e.g.b0.a<HashMap<String, HashMap<String, String>>>() {
        }.b;
        String string = this.notifications.owner.prefs.getString("commentDic", null);
        HashMap hashMap = (HashMap) this.notifications.owner.gson.b(string, type);
        // A missing or unparsable stored map starts as empty. Removing an id that is absent leaves
        // the map unchanged.
        if (hashMap == null) {
            hashMap = new HashMap();
        }
        hashMap.remove(this.comment.id);
        this.notifications.owner.prefs.edit().putString("commentDic", this.notifications.owner.gson.f(hashMap)).apply();
        // Reload comes after the write so that the list reads the updated map.
        this.notifications.owner.loadComments();
        this.notifications.owner.adapter.a_4.b();
    }
}
