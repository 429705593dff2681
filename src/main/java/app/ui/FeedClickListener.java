package app.ui;

import android.view.View;

/**
 * The intro age row's button: checks and saves the age, then goes on.
 */
public class FeedClickListener implements View.OnClickListener {
    public final IntroAdapter.AgeViewHolder holder;

    public FeedClickListener(IntroAdapter.AgeViewHolder holder, IntroAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        IntroAdapter.AgeViewHolder.saveAgeAndContinue(holder, v);
    }
}
