/*
 * Text watcher that copies each edit of the name field into the screen's "useNameStr" value. When
 * the text actually changed, it also posts a list refresh on the screen's RecyclerView. It uses
 * one runnable when "recipientStr" contains an @ and a different one otherwise.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class NameTextWatcher implements TextWatcher {
    public final InviteAdapter.NameHolder holder;

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public NameTextWatcher(InviteAdapter.NameHolder inviteEditorHolder, InviteAdapter screen) {
        this.holder = inviteEditorHolder;
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Text equal to the stored value is only stored again, and no refresh is posted.
        if (charSequence.toString().equals(this.holder.screen.values.get("useNameStr"))) {
            this.holder.screen.values.put("useNameStr", charSequence.toString());
        } else {
            this.holder.screen.values.put("useNameStr", charSequence.toString());
            if (this.holder.screen.values.get("recipientStr").contains("@")) {
                this.holder.screen.recyclerView.post(new AdapterNotifyRunnable(this.holder.screen));
            } else {
                this.holder.screen.recyclerView.post(new AdapterRefreshRunnable(this.holder.screen));
            }
        }
    }
}
