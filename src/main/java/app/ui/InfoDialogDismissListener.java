/*
 * Dialog button handler that only dismisses its dialog; the PostSentListener passed in is not
 * stored.
 */
package app.ui;

import android.content.DialogInterface;

public class InfoDialogDismissListener implements DialogInterface.OnClickListener {

    public InfoDialogDismissListener(PostSentListener postSentListener) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
