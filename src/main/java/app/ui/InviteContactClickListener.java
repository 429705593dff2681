/*
 * Click handler that opens the system contact picker limited to phone entries, started from the
 * invite screen's activity with request code 1.
 */
package app.ui;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import com.ixvebex.app.TwiqInvite;

public class InviteContactClickListener implements View.OnClickListener {
    public final InviteAdapter.FieldButtonHolder holder;

    public InviteContactClickListener(InviteAdapter.FieldButtonHolder holder, InviteAdapter inviteAdapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The adapter callback must be a TwiqInvite.InviteEmailListener; its activity receives the
        // picked contact in onActivityResult under request code 1.
        TwiqInvite.InviteEmailListener callback = (TwiqInvite.InviteEmailListener) holder.adapter.callback;
        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        callback.activity.startActivityForResult(intent, 1);
    }
}
