/*
 * Countdown whose ticks do nothing; when it runs out, it resets the cooldown field on the
 * FeedCallback's owner to 0.
 */
package app.ui;

import android.os.CountDownTimer;

import com.ixvebex.app.Comments;

public class CommentCooldownTimer extends CountDownTimer {

    public final Comments.FeedCallback owner;

    public CommentCooldownTimer(Comments.FeedCallback handler, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = handler;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // If the timer is cancelled before running out, onFinish never runs and the cooldown keeps
        // its value.
        owner.owner.cooldown = 0;
    }
}
