/*
 * Completion callback for a Play Core task that logs the reviewChatList analytics event, whether
 * the task succeeded or failed, provided chatList.e() returns non-null.
 */
package app.ui;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvebex.app.ChatList;

import app.util.PrefHelper;

public class ReviewCompleteListener implements OnCompleteListener<Void> {

   public final ChatList.ReviewHandler owner;

   public ReviewCompleteListener(ChatList.ReviewHandler owner) {
      this.owner = owner;
   }

   @Override
   public void onComplete(Task<Void> task) {
      if (owner.chatList.e() != null) {
         PrefHelper.logEvent(FirebaseAnalytics.getInstance(owner.chatList.e()), "reviewChatList");
      }
   }
}
