/*
 * Click handler that hides the filter view of the given BottomActivity, whichever view was
 * clicked.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.BottomActivity;

public class BottomClickListener implements View.OnClickListener {
public final BottomActivity activity;

@Override
public void onClick(View view) {
    activity.hideFilterView();
}

public BottomClickListener(BottomActivity bottomActivity) {
    this.activity = bottomActivity;
}
}
