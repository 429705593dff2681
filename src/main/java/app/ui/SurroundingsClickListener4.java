/*
 * Click handler that calls setSortOnline on the SurroundingsActivity each time the view is tapped.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.SurroundingsActivity;

public class SurroundingsClickListener4 implements View.OnClickListener {
    public final SurroundingsActivity activity;

    @Override
    public void onClick(View view) {
        activity.setSortOnline();
    }

    public SurroundingsClickListener4(SurroundingsActivity activity) {
        this.activity = activity;
    }
}
