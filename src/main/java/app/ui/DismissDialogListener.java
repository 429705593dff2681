/*
 * Dialog button handler that only dismisses the dialog; the constructor does not keep the task it
 * receives.
 */
package app.ui;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(UserSyncTask task) {
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
