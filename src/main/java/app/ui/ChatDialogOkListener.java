/*
 * Dialog button handler that calls Chat.handleDialogAction(chat, 1) on any click, which is the
 * same action ChatDialogClickListener2 performs.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Chat;

public class ChatDialogOkListener implements DialogInterface.OnClickListener {
    public final Chat chat;

    public ChatDialogOkListener(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Chat.handleDialogAction(chat, 1);
    }
}
