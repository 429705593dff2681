/*
 * Keyboard action handler for the intro email field. On the Next action it calls
 * EmailViewHolder.saveEmailAndContinue with the holder and the field, and reports the event as
 * handled. Other actions return false so default handling applies.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class EditorDoneListener implements TextView.OnEditorActionListener {

    public final IntroAdapter.EmailViewHolder owner;

    public EditorDoneListener(IntroAdapter.EmailViewHolder holder, IntroAdapter cachingManager) {
        owner = holder;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            IntroAdapter.EmailViewHolder.saveEmailAndContinue(owner, v);
            handled = true;
        }
        return handled;
    }
}
