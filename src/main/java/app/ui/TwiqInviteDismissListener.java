/*
 * Dialog button handler that only dismisses the dialog; the TwiqInvite argument is accepted but
 * not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.TwiqInvite;

public class TwiqInviteDismissListener implements DialogInterface.OnClickListener {

    public TwiqInviteDismissListener(TwiqInvite twiqInvite) {

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
