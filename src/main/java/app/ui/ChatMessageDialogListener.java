/*
 * Handles a tap in the message long-press menu. It closes the dialog, takes the label of the
 * tapped row and compares it with four localized strings, then calls copy, delete, resend or
 * delete-for-me on the handler for the stored message. A label that matches none of the four only
 * closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.ChatMenuHandler;
import com.ixvebex.app.R;

/**
 * A row of the message menu (ChatAdapter long press): the chosen row's text picks the action.
 */
public class ChatMessageDialogListener implements DialogInterface.OnClickListener {
    public final ChatMenuHandler handler;
    public final String[] rows;
    public final ChatItem message;
    public final int position;

    public ChatMessageDialogListener(ChatMenuHandler handler, String[] rows, ChatItem message, int position) {
        this.handler = handler;
        this.rows = rows;
        this.message = message;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which indexes rows directly, so rows must be the same array, in the same order, that the
        // dialog was built from.
        String row = rows[which];
        // Matching by label rather than by index lets the menu leave rows out, such as resend. The
        // strings are resolved through handler.chat when the tap happens, so they must come from
        // the same resources as the labels in rows.
        if (row.equals(handler.chat.getString(R.string.KOPIEREN_))) {
            handler.copy(message);
        } else if (row.equals(handler.chat.getString(R.string.LOESCHEN_))) {
            handler.delete(message);
        } else if (row.equals(handler.chat.getString(R.string.ERNEUT_SENDEN))) {
            handler.resend(message);
        } else if (row.equals(handler.chat.getString(R.string.FUER_MICH_LOESCHEN))) {
            handler.deleteForMe(message);
        }
    }
}
