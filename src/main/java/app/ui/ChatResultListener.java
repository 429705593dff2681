/*
 * Success listener for a task with a Void result; it keeps no reference to the Chat passed to its
 * constructor.
 */
package app.ui;

import com.ixvebex.app.Chat;

import com.google.android.gms.tasks.OnSuccessListener;

public class ChatResultListener implements OnSuccessListener<Void> {

    public ChatResultListener(Chat chat) {
    }

    @Override
    public void onSuccess(Void aVoid) {
    }
}
