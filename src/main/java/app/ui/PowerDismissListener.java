/*
 * Closes the dialog on a button press and does nothing else; the PowerBooster argument is not
 * stored.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.PowerBooster;

public class PowerDismissListener implements DialogInterface.OnClickListener {
    public PowerDismissListener(PowerBooster hVar) {
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
