/*
 * Dialog button handler that only dismisses its dialog; the Chat.ChatDialogOwner passed in is
 * neither stored nor used.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Chat;

public class ChatDismissListener3 implements DialogInterface.OnClickListener {

    public ChatDismissListener3(Chat.ChatDialogOwner dialogHandler) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
