/*
 * Sets a ProfileSettingsAdapter's dialog field back to null when that dialog is dismissed, so the
 * adapter no longer refers to a closed dialog.
 */
package app.ui;

import android.content.DialogInterface;

public class ClearDialogOnDismissListener implements DialogInterface.OnDismissListener {
    public final ProfileSettingsAdapter dialog;

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialog.dialog = null;
    }

    public ClearDialogOnDismissListener(ProfileSettingsAdapter dialog) {
        this.dialog = dialog;
    }
}
