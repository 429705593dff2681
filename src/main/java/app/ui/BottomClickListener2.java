/*
 * Click listener that forwards every click on its view to selectMaleGender on the BottomActivity
 * it was built with.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.BottomActivity;

public class BottomClickListener2 implements View.OnClickListener {
    public final BottomActivity activity;

    public BottomClickListener2(BottomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectMaleGender();
    }
}
