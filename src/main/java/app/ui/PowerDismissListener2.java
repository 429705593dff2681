/*
 * Runs whenever the dialog is dismissed and passes the host, reached through the callback's owner,
 * to PowerBooster.handleDialogDismiss.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.PowerBooster;

public class PowerDismissListener2 implements DialogInterface.OnDismissListener {
    public final PowerBooster.PowerCallback.DialogCallback host;

    public PowerDismissListener2(PowerBooster.PowerCallback.DialogCallback host) {
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PowerBooster.handleDialogDismiss(host.owner.host);
    }
}
