/*
 * Acts on a feed post's popup menu. The report item deletes the post when its userId matches the
 * stored "googleID" and reports it otherwise, both through the feed owner's MainScreen helper. The
 * abo item subscribes to or unsubscribes from the post's topic, depending on whether votes holds
 * the postId, and then confirms with a dialog. The home item does nothing, and any other item
 * returns false.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.ixvebex.app.Feed;
import com.ixvebex.app.R;

import java.util.HashMap;

public class PostMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final Feed.PostCallback feed;
    public final ChatItem post;
    public final int position;
    /**
     * A present postId key makes the abo item unsubscribe, and a missing one makes it subscribe;
     * this listener never changes the map itself.
     */
    public final HashMap votes;

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // android.R.id.home is consumed without any action.
        if (itemId != android.R.id.home) {
            if (itemId != R.id.abo) {
                if (itemId != R.id.report) {
                    // Returning false tells the PopupMenu that this listener did not handle the
                    // item.
                    return false;
                }
                ChatItem v3 = this.post;
                // When no "googleID" is stored, the default "abc" is compared instead.
                if (v3.userId.equals(this.feed.owner.prefs.getString("googleID", "abc"))) {
                    Feed feed3 = this.feed.owner;
                    MainScreen dVar3 = feed3.helper;
                    androidx.fragment.app.FragmentActivity e = feed3.e();
                    Feed feed4 = this.feed.owner;
                    SharedPreferences sharedPreferences3 = feed4.prefs;
                    androidx.fragment.app.FragmentActivity e2 = feed4.e();
                    Feed feed5 = this.feed.owner;
                    // The delete call gets the post's list position together with the feed's post
                    // list and adapter.
                    dVar3.deletePost(e, sharedPreferences3, e2, this.post, null, this.position, feed5.posts, feed5.adapter);
                } else {
                    Feed feed3 = this.feed.owner;
                    MainScreen dVar3 = feed3.helper;
                    androidx.fragment.app.FragmentActivity e = feed3.e();
                    Feed feed4 = this.feed.owner;
                    dVar3.reportPost(e, feed4.prefs, this.post, null, feed4.e());
                }
                return true;
            }
            androidx.appcompat.app.AlertDialog create;
            DialogInterface.OnClickListener onClickListener;
            if (this.votes.containsKey(this.post.postId)) {
                Feed feed2 = this.feed.owner;
                feed2.helper.unsubscribeTopic(feed2.prefs, this.post.postId);
                // The topic change has already been made, so it takes effect even when no dialog
                // can be shown.
                if (this.feed.owner.e() == null || this.feed.owner.e().isFinishing()) {
                    return true;
                }
                create = new androidx.appcompat.app.AlertDialog.Builder(this.feed.owner.e()).create();
                create.setTitle(this.feed.owner.x(R.string.POST_DEABONNIERT));
                create.setMessage(this.feed.owner.x(R.string.POST_DEABONNIERT_TEXT));
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };
            } else {
                Feed feed = this.feed.owner;
                feed.helper.subscribeTopic(feed.prefs, this.post.postId);
                if (this.feed.owner.e() == null || this.feed.owner.e().isFinishing()) {
                    return true;
                }
                create = new androidx.appcompat.app.AlertDialog.Builder(this.feed.owner.e()).create();
                create.setTitle(this.feed.owner.x(R.string.POST_ABONNIERT));
                create.setMessage(this.feed.owner.x(R.string.POST_ABONNIERT_TEXT));
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };
            }
            // -1 is the positive button slot; in both branches its listener only dismisses the
            // dialog.
            create.setButton(-1, "OK", onClickListener);
            create.show();
        }
        return true;
    }

    public PostMenuListener(Feed.PostCallback iVar, ChatItem v, int i, HashMap hashMap) {
        this.feed = iVar;
        this.post = v;
        this.position = i;
        this.votes = hashMap;
    }
}
