package app.ui;

import android.content.Intent;
import android.view.View;

import com.ixvebex.app.Chat;
import com.ixvebex.app.LikeVC;
import com.ixvebex.app.R;

/**
 * Match screen button 1: closes the match screen and opens the chat with the matched user.
 */
public class MatchButtonClickListener implements View.OnClickListener {
    public final LikeVC likeVC;
    public final ChatItem user;

    public MatchButtonClickListener(LikeVC likeVC, ChatItem user) {
        this.likeVC = likeVC;
        this.user = user;
    }

    @Override
    public void onClick(View view) {
        likeVC.timer.cancel();
        likeVC.applyWindowColors();
        likeVC.helper.prepareChat(user.userId, likeVC.prefs);
        Intent intent = new Intent(likeVC, Chat.class);
        intent.putExtra("userID", user.userId);
        intent.putExtra("userName", user.name);
        likeVC.startActivity(intent);
        likeVC.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }
}
