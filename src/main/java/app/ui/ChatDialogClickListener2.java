/*
 * Dialog button handler that passes its Chat to the static Chat.handleDialogAction with the fixed
 * code 1, whatever button index arrives.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Chat;

public class ChatDialogClickListener2 implements DialogInterface.OnClickListener {
    public final Chat chat;

    public ChatDialogClickListener2(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Chat.handleDialogAction(chat, 1);
    }
}
