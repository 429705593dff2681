/*
 * Dialog button handler created with a TwiqInvite; pressing any button only closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.TwiqInvite;

public class TwiqInviteDismissListener2  implements DialogInterface.OnClickListener {
    public TwiqInviteDismissListener2(TwiqInvite twiqInvite) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
