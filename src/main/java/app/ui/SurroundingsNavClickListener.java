/*
 * Click handler that hides the filter on the given SurroundingsActivity through its static
 * hideFilter, exactly as SurroundingsButtonClickListener does.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.SurroundingsActivity;

public class SurroundingsNavClickListener implements View.OnClickListener {

    public final SurroundingsActivity activity;

    public SurroundingsNavClickListener(SurroundingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SurroundingsActivity.hideFilter(activity);
    }
}
