/*
 * Dialog button listener that only dismisses its dialog; the invite host passed in is not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.TwiqInvite;

public class InviteDismissListener2 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    public InviteDismissListener2(TwiqInvite.InviteHost twiqInvite) {
    }
}
