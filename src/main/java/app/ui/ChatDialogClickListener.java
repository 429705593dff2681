/*
 * Dialog button handler that lets the chat's helper send any due report for its chat id, then
 * finishes the chat with result 2.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Chat;

public class ChatDialogClickListener implements DialogInterface.OnClickListener {

    public final Chat chat;

    public ChatDialogClickListener(Chat _chat){
        chat = _chat;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        chat.helper.sendReportIfDue(chat.chatId, chat.context);
        Chat.finishWithResult(chat, 2);
    }
}
