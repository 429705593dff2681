/*
 * Dialog button handler that only dismisses the dialog; the chat owner passed to the constructor
 * is not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Chat.ChatDialogOwner;

public class ChatDismissClickListener implements DialogInterface.OnClickListener {

    public ChatDismissClickListener(ChatDialogOwner chat) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
