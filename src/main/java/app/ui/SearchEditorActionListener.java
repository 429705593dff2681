/*
 * Editor action handler for the intro age field. The IME Next action saves the age through
 * AgeViewHolder, moves on and consumes the event; any other action returns false so the default
 * handling applies.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class SearchEditorActionListener implements TextView.OnEditorActionListener {
        public final IntroAdapter.AgeViewHolder h;
        public SearchEditorActionListener(IntroAdapter.AgeViewHolder h, IntroAdapter a) {
            this.h = h;
        }
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                IntroAdapter.AgeViewHolder.saveAgeAndContinue(h, v);
                return true;
            }
            return false;
        }
    }
