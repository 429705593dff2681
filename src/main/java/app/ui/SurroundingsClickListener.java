/*
 * Click handler that calls setGenderAll on the SurroundingsActivity given at construction,
 * whatever view was clicked.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.SurroundingsActivity;

public class SurroundingsClickListener implements View.OnClickListener {
    public final SurroundingsActivity activity;

    public SurroundingsClickListener(SurroundingsActivity surroundingsActivity) {
        this.activity = surroundingsActivity;
    }

    @Override
    public void onClick(View view) {
        SurroundingsActivity surroundingsActivity = this.activity;
        surroundingsActivity.setGenderAll();
    }
}
