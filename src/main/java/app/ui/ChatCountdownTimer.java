/*
 * Countdown that ignores each tick and, once the full duration has elapsed, hands the stored chat
 * to the static Chat.expire.
 */
package app.ui;

import android.os.CountDownTimer;

import com.ixvebex.app.Chat;

public class ChatCountdownTimer extends CountDownTimer {

    public final Chat chat;

    public ChatCountdownTimer(Chat chat, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.chat = chat;
    }

    /**
     * Left empty because only completion matters here.
     */
    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        Chat.expire(chat);
    }
}
