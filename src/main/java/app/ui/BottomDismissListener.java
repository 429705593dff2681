/*
 * Dialog button handler whose only action is to dismiss its dialog, whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.BottomActivity;

public class BottomDismissListener implements DialogInterface.OnClickListener {
    public BottomDismissListener(BottomActivity bottomActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
