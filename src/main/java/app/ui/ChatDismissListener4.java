package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Chat;

/**
 * Closes the dialog on any button; the constructor argument is not kept.
 */
public class ChatDismissListener4 implements DialogInterface.OnClickListener {

public ChatDismissListener4(final Chat.ResultListener chat) {
}

@Override
public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
}

}
