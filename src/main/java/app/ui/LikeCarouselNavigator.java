/*
 * Maps swipes to navigation in LikeVC. Left moves to the next entry and right to the previous one,
 * each kept within 0 to likeList.size() - 1 and followed by LikeVC.openEntry. Down hides the
 * overlay, and up does nothing.
 */
package app.ui;

import android.content.Context;

import com.ixvebex.app.LikeVC;

public class LikeCarouselNavigator extends SwipeTouchListener {

    public final LikeVC vc;

    public LikeCarouselNavigator(final LikeVC vc, final Context context) {
        super(context);
        this.vc = vc;
    }

    @Override
    public void onSwipeLeft() {
        if(vc.currentIndex < vc.likeList.size() - 1) {
            vc.currentIndex++;
            LikeVC.openEntry(vc);
        }
    }

    @Override
    public void onSwipeRight() {
        int index = vc.currentIndex;
        if(index > 0) {
            index--;
            vc.currentIndex = index;
            LikeVC.openEntry(vc);
        }
    }

    @Override
    public void onSwipeDown() {
        vc.hideOverlay();
    }

    @Override
    public void onSwipeUp() {

    }
}
