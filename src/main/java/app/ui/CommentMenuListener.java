package app.ui;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.ixvebex.app.Comments;
import com.ixvebex.app.R;

/**
 * Menu actions for a comment: report, subscription toggle and home.
 */
public class CommentMenuListener implements PopupMenu.OnMenuItemClickListener {

   public final Comments.CommentHolder commentsHolder;
   public final ChatMessage owner;
   public final ChatMessage post;
   public final int position;
   public final ChatMessage reportPost;

   public boolean onMenuItemClick(MenuItem item) {
      switch (item.getItemId()) {
         case R.id.report:
            // Compares the owner's sender with the stored googleID, which falls back to "abc" when
            // none is stored. On a match reportComment is used, otherwise sendReport with
            // reportPost.
            if (owner.senderId.equals(commentsHolder.comments.prefs.getString("googleID", "abc"))) {
               ChatMessage fakeMessage = null;
               // A null post is replaced by a new empty ChatMessage so reportComment always gets
               // an object.
               if (post == null) {
                  fakeMessage = new ChatMessage();
               } else {
                  fakeMessage = post;
               }
               commentsHolder.comments.helper.reportComment(commentsHolder.comments.context, commentsHolder.comments.prefs, commentsHolder.comments, commentsHolder.comments.currentPost, fakeMessage, position, commentsHolder.comments.pageIndex, commentsHolder.comments.listener);
            } else {
               commentsHolder.comments.helper.sendReport(commentsHolder.comments.context, commentsHolder.comments.prefs, commentsHolder.comments.currentPost, reportPost, commentsHolder.comments);
            }
            return true;
         case R.id.abo:
            // Toggles the subscription to the post author's userId: present in subscriptions means
            // unsubscribe, otherwise subscribe.
            if (commentsHolder.comments.subscriptions.containsKey(commentsHolder.comments.currentPost.userId)) {
               commentsHolder.comments.helper.unsubscribe(commentsHolder.comments.prefs, commentsHolder.comments.currentPost.userId);
               // The confirmation is skipped while the activity is finishing, because showing a
               // dialog on a finishing activity can throw.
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
               commentsHolder.comments.helper.subscribe(commentsHolder.comments.prefs, commentsHolder.comments.currentPost.userId);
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
         // Consumed without any action.
         case android.R.id.home:

            return true;
      }
      // Other items return false so the click is not marked as handled.
      return false;
   }

   public CommentMenuListener(Comments.CommentHolder commentsHolder, ChatMessage owner, ChatMessage post, int position, ChatMessage reportPost) {
      this.commentsHolder = commentsHolder;
      this.owner = owner;
      this.post = post;
      this.position = position;
      this.reportPost = reportPost;
   }
}
