/*
 * On an editor action in the invite name field, takes focus off the currently focused view and
 * hides the soft keyboard, using the activity held by the adapter's callback.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixvebex.app.TwiqInvite;

public class HideKeyboardEditorListener implements TextView.OnEditorActionListener {
    public final InviteAdapter.NameHolder holder;

    public HideKeyboardEditorListener(InviteAdapter.NameHolder holder, InviteAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        holder.nameField.getText().toString();
        // The adapter's callback must be a TwiqInvite.InviteEmailListener, because its activity
        // provides both the focused view and the input method service.
        TwiqInvite.InviteEmailListener listener = (TwiqInvite.InviteEmailListener) holder.adapter.callback;
        // hide the keyboard
        View currentFocus = listener.activity.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
            ((InputMethodManager) listener.activity.getSystemService("input_method"))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        // Returning true consumes the action, so the default handling for it does not run.
        return true;
    }
}
