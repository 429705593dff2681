/*
 * Dialog button handler that closes the dialog and clears the pending action held on the given
 * chat screen.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Chat;

public class ChatDismissListener2 implements DialogInterface.OnClickListener {
    public final Chat chat;

    public ChatDismissListener2(Chat chat) {
        this.chat = chat;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.chat.pendingAction = null;
    }
}
