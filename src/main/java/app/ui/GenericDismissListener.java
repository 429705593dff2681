/*
 * Dialog button handler that only dismisses the dialog it belongs to, whichever button was
 * pressed.
 */
package app.ui;

import android.content.DialogInterface;

public class GenericDismissListener implements DialogInterface.OnClickListener {

    public GenericDismissListener(InviteResultListener inviteResultListener) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
