/*
 * Click listener that forwards every click to setGenderMen on the SurroundingsActivity given to
 * the constructor, without looking at the clicked view.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.SurroundingsActivity;

public class SurroundingsClickListener2 implements View.OnClickListener {

    public final SurroundingsActivity activity;

    public SurroundingsClickListener2(final SurroundingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.setGenderMen();
    }
}
