/*
 * Handles the overflow menu of one comment, acting on the Comments activity reached through the
 * FeedCallback holder. The report item either deletes the comment or reports it, depending on
 * whether the current user wrote it. The subscription item toggles the topic subscription of the
 * open post and confirms the change with an alert. All fields are fixed at construction, so one
 * listener serves one comment row at one adapter position.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.ixvebex.app.Comments;
import com.ixvebex.app.R;

public class CommentMenuListener implements PopupMenu.OnMenuItemClickListener {

   public final Comments.FeedCallback commentsHolder;
   /**
    * Item whose userId is compared with the stored googleID to choose between deleting and
    * reporting.
    */
   public final ChatItem owner;
   public final ChatItem post;
   /**
    * Adapter position handed to deleteItem together with the item to delete.
    */
   public final int position;
   /**
    * Item passed to the helper's reportPost when the comment belongs to someone else.
    */
   public final ChatItem reportPost;

   /**
    * Returns true for the three handled item ids and false for any other, so unhandled items fall
    * through to the menu's default handling.
    */
   public boolean onMenuItemClick(MenuItem item) {
      switch (item.getItemId()) {
         case R.id.report:
            // Compares the owner's sender with the stored googleID, which falls back to "abc" when
            // none is stored. On a match the comment is deleted (deleteItem), otherwise the helper's
            // reportPost reports reportPost.
            if (owner.userId.equals(commentsHolder.comments.prefs.getString("googleID", "abc"))) {
               ChatItem fakeMessage = null;
               // A null post is replaced by a new empty ChatItem so deleteItem always gets
               // an object.
               if (post == null) {
                  fakeMessage = new ChatItem();
               } else {
                  fakeMessage = post;
               }
               commentsHolder.comments.deleteItem(fakeMessage, position);
            } else {
               commentsHolder.comments.helper.reportPost(commentsHolder.comments, commentsHolder.comments.prefs, commentsHolder.comments.currentPost, reportPost, commentsHolder.comments);
            }
            return true;
         case R.id.abo:
            // Toggles the subscription to the current post's postId: present in subscriptions means
            // unsubscribe, otherwise subscribe.
            if (commentsHolder.comments.subscriptions.containsKey(commentsHolder.comments.currentPost.postId)) {
               commentsHolder.comments.helper.unsubscribeTopic(commentsHolder.comments.prefs, commentsHolder.comments.currentPost.postId);
               // No dialog is built while the activity is finishing; the unsubscribe above has
               // already been issued either way.
               if (commentsHolder.comments.isFinishing()) {

               } else {
                  AlertDialog alert = new AlertDialog.Builder(commentsHolder.comments.context).create();
                  alert.setTitle(commentsHolder.comments.getString(R.string.POST_DEABONNIERT));
                  alert.setMessage(commentsHolder.comments.getString(R.string.POST_DEABONNIERT_TEXT));
                  alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                     }
                  });
                  alert.show();
               }
            } else {
               commentsHolder.comments.helper.subscribeTopic(commentsHolder.comments.prefs, commentsHolder.comments.currentPost.postId);
               // Same guard as the unsubscribe path: the subscription is requested first and only
               // the confirmation is skipped.
               if (commentsHolder.comments.isFinishing()) {

               } else {
                  AlertDialog alert = new AlertDialog.Builder(commentsHolder.comments.context).create();
                  alert.setTitle(commentsHolder.comments.getString(R.string.POST_ABONNIERT));
                  alert.setMessage(commentsHolder.comments.getString(R.string.POST_ABONNIERT_TEXT));
                  alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                     }
                  });
                  alert.show();
               }
            }
            return true;
         // The home id is consumed without any action so it isn't passed on.
         case android.R.id.home:

            return true;
      }
      return false;
   }

   public CommentMenuListener(Comments.FeedCallback commentsHolder, ChatItem owner, ChatItem post, int position, ChatItem reportPost) {
      this.commentsHolder = commentsHolder;
      this.owner = owner;
      this.post = post;
      this.position = position;
      this.reportPost = reportPost;
   }
}
