/*
 * Dialog button handler that only dismisses its dialog; the MainScreen argument is ignored.
 */
package app.ui;

import android.content.DialogInterface;

public class ErrorDialogDismissListener implements DialogInterface.OnClickListener {

    public ErrorDialogDismissListener(MainScreen errorReporter) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
