/*
 * Dialog button handler that sends an invite of the given kind through TwiqInvite.sendInvite with
 * mode "s". When the remaining quota is 0 or less and the activity is not finishing, it shows a
 * limit dialog and stops instead.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.R;
import com.ixvebex.app.TwiqInvite;

import androidx.appcompat.app.AlertDialog;

public class InviteClickListener implements DialogInterface.OnClickListener {
    public final TwiqInvite invite;
    public final String kind;

    public InviteClickListener(TwiqInvite invite, String kind) {
        this.invite = invite;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The limit is maxCDE (default 1) plus extraCDE (default 0); for example, maxCDE 1 and
        // extraCDE 2 allow 3 for the CDENumberDic count.
        if(invite.connectionChecker.getRemainingQuota("CDENumberDic" , invite.prefs.getInt("maxCDE", 1)+invite.prefs.getInt("extraCDE", 0), invite.context) <= 0 && !invite.isFinishing()) {
            AlertDialog maxCDESMSDialog = new AlertDialog.Builder(invite).create();
            maxCDESMSDialog.setTitle(invite.getString(R.string.MAXIMUM_ERREICHT));
            maxCDESMSDialog.setMessage(invite.getString(R.string.MAXIMUM_ERREICHT_SMS));
            // -1 is DialogInterface.BUTTON_POSITIVE.
            maxCDESMSDialog.setButton(-1, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            maxCDESMSDialog.show();
            return;
        }
        TwiqInvite.sendInvite(invite, "s", kind);
    }
}
