package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class EditorDoneListener implements TextView.OnEditorActionListener {

    public final FormAdapter.InputViewHolder owner;

    public EditorDoneListener(FormAdapter.InputViewHolder holder, FormAdapter cachingManager) {
        owner = holder;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            FormAdapter.InputViewHolder.focusNext(owner, v);
            handled = true;
        }
        return handled;
    }
}
