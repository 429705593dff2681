package app.ui;

import android.view.View;

import com.ixvebex.app.BottomActivity;

/**
 * The filter panel's "online" sort button.
 */
public class SortOnlineListener implements View.OnClickListener {
    public final BottomActivity activity;

    public SortOnlineListener(BottomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectOnlineSort();
    }
}
