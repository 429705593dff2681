/*
 * Dialog button handler that only dismisses the dialog it belongs to, whichever button was
 * pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.CriteriaSelect;

public class CriteriaSelectDismissListener2 implements DialogInterface.OnClickListener {

    public CriteriaSelectDismissListener2(CriteriaSelect _viewController){
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
