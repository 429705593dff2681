/*
 * Dialog button handler constructed from a ClickListener; any button press just dismisses the
 * dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.ClickListener;

public class ChooseCodeDismissListener3 implements DialogInterface.OnClickListener {
    public ChooseCodeDismissListener3(ClickListener chooseCode) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
