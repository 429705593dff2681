/*
 * Click listener that passes every tap on its view straight to the stored activity's
 * selectAllGenders call and does nothing else.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.BottomActivity;

public class BottomActivityClickListener3 implements View.OnClickListener {

    public final BottomActivity activity;

    public BottomActivityClickListener3(BottomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectAllGenders();
    }
}
