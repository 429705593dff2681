/*
 * Dialog button handler that dismisses its dialog and then starts the VIP activity from the LikeVC
 * activity it holds.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixvebex.app.LikeVC;
import com.ixvebex.app.VIP;

public class VipUpgradeClickListener2 implements DialogInterface.OnClickListener {

    public final LikeVC owner;

    public VipUpgradeClickListener2(LikeVC owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed before the new activity is launched.
        dialog.dismiss();
        Intent intent = new Intent(owner, VIP.class);
        owner.startActivity(intent);
    }
}
