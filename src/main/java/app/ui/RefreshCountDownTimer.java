/*
 * Countdown timer that, on each tick, calls EarnCoinsAdapter.updateCountdown for the owning view
 * holder's adapter and does nothing at the end.
 */
package app.ui;

import android.os.CountDownTimer;

public class RefreshCountDownTimer extends CountDownTimer {
    public final EarnCoinsAdapter.EarnCoinsViewHolder owner;

    @Override
    public void onTick(long millisUntilFinished) {
        EarnCoinsAdapter.updateCountdown(owner.adapter);
    }

    @Override
    public void onFinish() {
    }

    /**
     * Total duration and tick interval are in milliseconds and pass straight to CountDownTimer.
     */
    public RefreshCountDownTimer(EarnCoinsAdapter.EarnCoinsViewHolder owner, long numberOfMills, long interval) {
        super(numberOfMills, interval);
        this.owner = owner;
    }
}
