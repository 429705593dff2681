/*
 * Swipe handler bound to a Profile screen in which only a downward swipe acts: it removes the
 * topmost child of the content frame and resets the profile's infoState and its visibleBigView
 * analytics entry to zero. Up, left and right swipes do nothing.
 */
package app.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixvebex.app.Profile;

public class BigViewDialog extends SwipeTouchListener {
        public final Profile p;
        public BigViewDialog(Profile p, Context context) {
            super(context);
            this.p = p;
        }
        @Override
        public void onSwipeDown() {
            FrameLayout decorView = p.findViewById(android.R.id.content);
            // The last child index is the one drawn on top, so this removes the most recently
            // added view.
            decorView.removeViewAt(decorView.getChildCount() - 1);
            p.infoState = 0;
            p.analytics.put("visibleBigView", "0");
        }
        @Override
        public void onSwipeUp() {

        }
        @Override
        public void onSwipeLeft() {

        }
        @Override
        public void onSwipeRight() {

        }
    }
