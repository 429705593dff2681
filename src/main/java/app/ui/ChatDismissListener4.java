/*
 * Closes the dialog when its button is tapped; the chat menu handler passed in is not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.ChatMenuHandler;

public class ChatDismissListener4 implements DialogInterface.OnClickListener {

public ChatDismissListener4(final ChatMenuHandler chat) {
}

@Override
public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
}

}
