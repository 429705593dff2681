/*
 * Click handler that sets the surroundings activity's gender filter to women through
 * setGenderWomen.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.SurroundingsActivity;

public class SurroundingsClickListener3 implements View.OnClickListener {

    public final SurroundingsActivity activity;

    @Override
    public void onClick(View v) {
        activity.setGenderWomen();
    }

    public SurroundingsClickListener3(SurroundingsActivity activity) {
        this.activity = activity;
    }
}
