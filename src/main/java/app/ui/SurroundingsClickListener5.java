/*
 * Click handler that forwards every click to the activity's setSortDistance method and ignores the
 * clicked view.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.SurroundingsActivity;

public class SurroundingsClickListener5 implements View.OnClickListener {
    public final SurroundingsActivity activity;

    public SurroundingsClickListener5(SurroundingsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.setSortDistance();
    }
}
