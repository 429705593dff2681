/*
 * Click handler that hides the overlay of the LikeVC it was built with.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.LikeVC;

public class LikeClickListener implements View.OnClickListener {
    public final LikeVC likeVc;

    @Override
    public void onClick(View view) {
        LikeVC vc = this.likeVc;
        vc.hideOverlay();
    }

    public LikeClickListener(LikeVC likeVc) {
        this.likeVc = likeVc;
    }
}
