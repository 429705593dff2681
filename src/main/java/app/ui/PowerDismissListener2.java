package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.PowerVC;

public class PowerDismissListener2 implements DialogInterface.OnDismissListener {
    public final PowerVC.PowerCallback.DialogCallback host;

    public PowerDismissListener2(PowerVC.PowerCallback.DialogCallback host) {
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PowerVC.handleDialogDismiss(host.owner.host);
    }
}
