package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps only digits in the intro age field, so the age check always sees a number.
 */
public class AgeTextWatcher implements TextWatcher {
    public final IntroAdapter.AgeViewHolder holder;

    public AgeTextWatcher(IntroAdapter.AgeViewHolder holder, IntroAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String digits = editable.toString().replaceAll("[^0-9]", "");
        if (!digits.equals(editable.toString())) {
            editable.replace(0, editable.length(), digits);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
