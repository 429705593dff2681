/*
 * Dismisses the dialog it is attached to when a dialog button is clicked; it keeps no state, so
 * one instance can serve any dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Chat.ChatDialogOwner;

public class DismissClickListener2 implements DialogInterface.OnClickListener {

    public DismissClickListener2(ChatDialogOwner mParentClass) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
