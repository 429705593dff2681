/*
 * Waits out the countdown, then fades the image to transparent over duration milliseconds and
 * removes it from the LikeVC root layout.
 */
package app.ui;

import android.os.CountDownTimer;
import android.widget.ImageView;

import com.ixvebex.app.LikeVC;

public class FadeOutTimer extends CountDownTimer {
public final LikeVC vc;
public final ImageView view;
public final long duration;

@Override
public void onTick(long millisUntilFinished) {
}

public FadeOutTimer(LikeVC likeVC, long millisInFuture, long countDownInterval, ImageView imageView, long duration) {
    super(millisInFuture, countDownInterval);
    this.vc = likeVC;
    this.view = imageView;
    this.duration = duration;
}

@Override
public void onFinish() {
    this.view.animate().alpha(0.0f).setDuration(this.duration);
    // A second timer of the same length delays removal until the fade has run its full duration.
    new CountDownTimer(this.duration, this.duration) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            vc.rootLayout.removeView(view);
        }
    }.start();
}
}
