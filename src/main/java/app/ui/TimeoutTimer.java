/*
 * CountDownTimer whose only effect is calling authenticateDevice on the application once the full
 * duration has elapsed. Ticks do nothing, so countDownInterval only sets how often the empty
 * onTick runs.
 */
package app.ui;

import android.os.CountDownTimer;

import com.ixvebex.app.MyApplication;

    public class TimeoutTimer extends CountDownTimer {

    public final MyApplication application;

    @Override
    public void onTick(long l) {
        // Doesn't need anything to happen
    }

    @Override
    public void onFinish() {
        this.application.authenticateDevice();
    }

    public TimeoutTimer(MyApplication myApplication, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.application = myApplication;
    }

}
