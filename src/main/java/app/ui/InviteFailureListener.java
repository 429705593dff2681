/*
 * Reports any failure of the invite task through the invite screen's send-error display, without
 * looking at the exception.
 */
package app.ui;

import com.google.android.gms.tasks.OnFailureListener;
import com.ixvebex.app.TwiqInvite;

public class InviteFailureListener implements OnFailureListener {

public final TwiqInvite invite;
public final String phone;

public InviteFailureListener(final TwiqInvite invite, final String phone) {
    this.invite = invite;
    this.phone = phone;
}

@Override
public void onFailure(Exception exception) {
    invite.showSendError();
}

}
