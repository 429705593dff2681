/*
 * Handles the invite field's editor action by clearing focus from whichever view holds it and
 * hiding the soft keyboard through the InviteEmailListener's activity.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixvebex.app.TwiqInvite;

public class KeyboardDismissListener implements TextView.OnEditorActionListener {
public final InviteAdapter.FieldButtonHolder holder;

@Override
public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
    InviteAdapter.FieldButtonHolder fieldButtonHolder = holder;
    InviteAdapter.Callback callback = fieldButtonHolder.adapter.callback;
    fieldButtonHolder.field.getText().toString();
    TwiqInvite.InviteEmailListener listener = (TwiqInvite.InviteEmailListener) callback;
    View currentFocus = listener.invite.getCurrentFocus();
    // With nothing focused there is no window token, so the keyboard is left alone. Returning true
    // consumes the action either way.
    if (currentFocus != null) {
        currentFocus.clearFocus();
        ((InputMethodManager) listener.invite.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
    return true;
}

public KeyboardDismissListener(InviteAdapter.FieldButtonHolder fieldButtonHolder, InviteAdapter inviteAdapter) {
    this.holder = fieldButtonHolder;
}
}
