/*
 * On click, cancels the LikeVC's timer and then reapplies its window colors.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.LikeVC;

public class LikeVCCancelListener implements View.OnClickListener {
    public final LikeVC v;

    public LikeVCCancelListener(LikeVC vc) {
        v = vc;
    }

    @Override
    public void onClick(View v) {
        // this.v is needed because the parameter v shadows the field.
        LikeVC vc = this.v;
        vc.timer.cancel();
        vc.applyWindowColors();
    }
}
