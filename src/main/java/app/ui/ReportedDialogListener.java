/*
 * Reports the chat partner through the helper, then shows a confirmation dialog. Its OK button has
 * no listener, so pressing it only closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixvebex.app.Chat;
import com.ixvebex.app.R;

public class ReportedDialogListener implements DialogInterface.OnClickListener {
public final Chat chat;

@Override
public void onClick(DialogInterface dialogInterface, int which) {
    chat.helper.reportUser(chat.partnerId, chat.context);
    AlertDialog.Builder builder = new AlertDialog.Builder(chat.context);
    builder.setTitle(R.string.DU_HAST_GEMELDET);
    builder.setPositiveButton("OK", null);
    builder.create().show();
}

public ReportedDialogListener(Chat chat2) {
    this.chat = chat2;
}
}
