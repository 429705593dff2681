/*
 * Click handler that asks the given BottomActivity to hide its filter view whenever the bound view
 * is tapped.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.BottomActivity;

public class BottomActivityClickListener2 implements View.OnClickListener {

    public final BottomActivity activity;

    public BottomActivityClickListener2(BottomActivity _activity){
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideFilterView();
    }
}
