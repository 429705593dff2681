/*
 * Forwards each click on its view to the activity's selectDistanceSort, without looking at which
 * view was clicked.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.BottomActivity;

public class BottomActivityClickListener implements View.OnClickListener {

    public final BottomActivity activity;

    public BottomActivityClickListener(BottomActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.selectDistanceSort();
    }
}
