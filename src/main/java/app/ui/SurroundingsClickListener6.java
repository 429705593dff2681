/*
 * Click handler that hides the filter on the owning SurroundingsActivity through its static
 * hideFilter method.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.SurroundingsActivity;

public class SurroundingsClickListener6 implements View.OnClickListener {
    public final SurroundingsActivity activity;
    public SurroundingsClickListener6(SurroundingsActivity owner) {activity = owner;}
    @Override
    public void onClick(View v) {
        SurroundingsActivity.hideFilter(activity);
    }
}
