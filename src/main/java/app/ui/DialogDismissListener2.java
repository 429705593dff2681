/*
 * Dialog button handler that closes the dialog it belongs to and ignores the adapter argument.
 */
package app.ui;

import android.content.DialogInterface;

public class DialogDismissListener2 implements DialogInterface.OnClickListener {
    public DialogDismissListener2(ProfileSettingsAdapter profileSettingsAdapter) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
