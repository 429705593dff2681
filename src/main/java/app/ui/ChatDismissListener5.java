/*
 * Dialog button listener that only dismisses its dialog; the Chat passed in is not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Chat;

public class ChatDismissListener5 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    public ChatDismissListener5(Chat chat) {
    }
}
