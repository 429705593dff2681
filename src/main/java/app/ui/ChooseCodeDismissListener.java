/*
 * Dialog button handler that only dismisses the dialog; the constructor argument is accepted but
 * not stored anywhere.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.ChooseCode;

public class ChooseCodeDismissListener implements DialogInterface.OnClickListener {

    public ChooseCodeDismissListener(ChooseCode.CodeClickListener handler) {

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
