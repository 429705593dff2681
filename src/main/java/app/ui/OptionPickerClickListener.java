/*
 * Click handler that passes its email row holder and the clicked view to
 * EmailViewHolder.saveEmailAndContinue.
 */
package app.ui;

import android.view.View;

public class OptionPickerClickListener implements View.OnClickListener {
    public final IntroAdapter.EmailViewHolder holder;

    public OptionPickerClickListener(IntroAdapter.EmailViewHolder holder, IntroAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        IntroAdapter.EmailViewHolder.saveEmailAndContinue(holder, v);
    }
}
