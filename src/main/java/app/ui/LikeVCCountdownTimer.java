/*
 * Countdown that does nothing on each tick and, once the full duration has passed, calls
 * LikeVC.spawnStar 300 times in a row on the same LikeVC.
 */
package app.ui;

import android.os.CountDownTimer;

import com.ixvebex.app.LikeVC;

public class LikeVCCountdownTimer extends CountDownTimer {

    public final LikeVC v;

    public LikeVCCountdownTimer(LikeVC v, long duration, long interval) {
        super(duration, interval);
        this.v = v;
    }

    @Override
    public void onTick(long l) {
    }

    @Override
    public void onFinish() {
        for (int i = 0; i < 300; i++) {
            LikeVC.spawnStar(v);
        }
    }
}
