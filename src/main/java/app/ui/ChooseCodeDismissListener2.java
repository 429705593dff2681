/*
 * Dialog button handler that only dismisses the dialog it belongs to, whichever button was
 * pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.ChooseCode;

public class ChooseCodeDismissListener2 implements DialogInterface.OnClickListener {

    public ChooseCodeDismissListener2(ChooseCode.CodeClickListener _chooseCode){
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
