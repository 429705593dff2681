/*
 * Countdown timer bound to a LikeVC that calls LikeVC.spawnStar on it at every tick interval and
 * once more when the countdown ends.
 */
package app.ui;

import android.os.CountDownTimer;

import com.ixvebex.app.LikeVC;

public class LikeTimer extends CountDownTimer {

    public final LikeVC likeVc;

    public LikeTimer(LikeVC _likeVc, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        likeVc = _likeVc;
    }

    @Override
    public void onTick(long arg0) {

        LikeVC.spawnStar(likeVc);
    }

    @Override
    public void onFinish() {

        LikeVC.spawnStar(likeVc);
    }
}
