/*
 * Dialog button handler that only dismisses the dialog; the constructor argument is accepted but
 * not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Chat;

public class ChatDismissListener implements DialogInterface.OnClickListener {

    public ChatDismissListener(Chat.ChatDialogOwner handler) {

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
