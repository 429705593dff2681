/*
 * Dialog button handler built from a UserSyncTask that only dismisses the dialog when pressed.
 */
package app.ui;

import android.content.DialogInterface;

public class OkDismissListener implements DialogInterface.OnClickListener {
    public OkDismissListener(UserSyncTask userSyncTask) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
