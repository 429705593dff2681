/*
 * On click, closes the current dialog and clears Chat.pendingDialog. It then shows an online info
 * dialog with two buttons: OK, and a do-not-show-again button that also stores onlineInfoNichtMehr
 * as 2 in the chat's preferences.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixvebex.app.Chat;
import com.ixvebex.app.R;

import app.util.PrefHelper;

public class OnlineInfoClickListener implements DialogInterface.OnClickListener {
    public final Chat chat;

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();

        // pendingDialog is cleared as soon as the old dialog closes, so Chat no longer refers to
        // it while the new dialog is showing.
        chat.pendingDialog = null;

        // The Chat activity itself serves as the dialog's context.
        AlertDialog alert = new AlertDialog.Builder(chat).create();
        alert.setTitle(chat.getString(R.string.ONLINE_INFO));
        alert.setMessage(chat.getString(R.string.ONLINE_INFO_TEXT));
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, chat.getString(R.string.NICHT_MEHR_ZEIGEN), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PrefHelper.putString(chat.prefs, "onlineInfoNichtMehr", "2");

            }
        });
        alert.show();
    }

    public OnlineInfoClickListener(Chat chat) {
        this.chat = chat;
    }
}
