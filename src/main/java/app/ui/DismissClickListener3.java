/*
 * Dialog button handler that just dismisses the dialog; the MainScreen argument is ignored.
 */
package app.ui;

import android.content.DialogInterface;

public class DismissClickListener3 implements DialogInterface.OnClickListener {
    public DismissClickListener3(MainScreen helper) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
