/*
 * Dismisses the dialog and smoothly scrolls the invite screen's RecyclerView back to position 0.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.TwiqInvite;

public class InviteCancelListener implements DialogInterface.OnClickListener {
public final TwiqInvite invite;

@Override
public void onClick(DialogInterface dialogInterface, int which) {
    dialogInterface.dismiss();
    invite.recyclerView.smoothScrollToPosition(0);
}

public InviteCancelListener(TwiqInvite twiqInvite) {
    this.invite = twiqInvite;
}
}
