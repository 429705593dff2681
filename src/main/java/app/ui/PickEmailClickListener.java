/*
 * When tapped, opens the system contact picker limited to email addresses. It starts the picker
 * for a result with request code 2 from the owner of the adapter's callback, so the chosen address
 * comes back to that activity's onActivityResult.
 */
package app.ui;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import com.ixvebex.app.TwiqInvite.InviteEmailListener;

public class PickEmailClickListener implements View.OnClickListener {
    public final InviteAdapter.FieldButtonHolder host;

    public PickEmailClickListener(InviteAdapter.FieldButtonHolder fieldButtonHolder, InviteAdapter inviteAdapter) {
        this.host = fieldButtonHolder;
    }

    @Override
    public void onClick(View view) {
        // The adapter's callback must be an InviteEmailListener; the cast throws for any other
        // type.
        InviteEmailListener callback = (InviteEmailListener) host.adapter.callback;
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        callback.owner.startActivityForResult(intent, 2);
    }
}
