/*
 * Dialog button handler that dismisses the dialog and then calls TwiqInvite.sendInvite with the
 * stored invite, the fixed value "m" and the stored gender, whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.TwiqInvite;

public class InviteDialogClickListener implements DialogInterface.OnClickListener {
    public final TwiqInvite invite;
    public final String gender;

    public InviteDialogClickListener(TwiqInvite invite, String gender) {
        this.invite = invite;
        this.gender = gender;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        TwiqInvite.sendInvite(this.invite, "m", this.gender);
    }
}
