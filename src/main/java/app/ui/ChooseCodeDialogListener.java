/*
 * Dialog button handler, built with a ChooseCode instance, whose click only dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.ChooseCode;

public class ChooseCodeDialogListener implements DialogInterface.OnClickListener {
    public ChooseCodeDialogListener(ChooseCode chooseCode) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
