/*
 * Dialog button handler that only dismisses the dialog; the CriteriaSelect argument is accepted
 * but not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.CriteriaSelect;

public class CriteriaSelectDismissListener implements DialogInterface.OnClickListener {

    public CriteriaSelectDismissListener(CriteriaSelect criteriaSelect) {

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
