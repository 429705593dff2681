/*
 * Forwards each click on its view to the activity's hideFilterView, without looking at which view
 * was clicked.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.BottomActivity;

public class BottomActivityNavListener implements View.OnClickListener {

    public final BottomActivity activity;

    public BottomActivityNavListener(BottomActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.hideFilterView();
    }
}
