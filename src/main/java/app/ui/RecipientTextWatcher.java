/*
 * Text watcher on a recipient field. It stores every change in the adapter's values map under
 * recipientStr and asks the RecyclerView to rebind a range of rows only when the text gains or
 * loses an '@'.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class RecipientTextWatcher implements TextWatcher {
    public final InviteAdapter.FieldButtonHolder holder;

    public RecipientTextWatcher(InviteAdapter.FieldButtonHolder holder, InviteAdapter adapter) {
        this.holder = holder;
    }



    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // refresh the rows when the input switches between containing '@' and not
        boolean reload = false;
        // Example: the stored text "anna" becomes "anna@", so reload is set; typing "anna@x"
        // afterwards leaves it false. recipientStr must already be in values, or contains is
        // called on null.
        if (charSequence.toString().contains("@")) {
            if(!holder.adapter.values.get("recipientStr").contains("@")) {
                reload = true;
            }
        } else {
            if(holder.adapter.values.get("recipientStr").contains("@")) {
                reload = true;
            }
        }

        // Stored after the comparison, so the checks above always compare against the previous
        // text.
        holder.adapter.values.put("recipientStr", charSequence.toString());
        if(reload) {
            // Posted to run after the current text event; it rebinds three rows starting at
            // position 10.
            holder.adapter.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    holder.adapter.recyclerView.getAdapter().notifyItemRangeChanged(10, 3);
                }
            });
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
