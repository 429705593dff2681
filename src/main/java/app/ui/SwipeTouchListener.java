/*
 * Turns flings on a view into four direction callbacks. onTouch passes every event to a
 * GestureDetector, whose inner listener classifies each fling by its dominant axis and calls
 * onSwipeRight, onSwipeLeft, onSwipeUp or onSwipeDown. Subclasses override those four methods; the
 * base versions throw NullPointerException.
 */
package app.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        // The gesture listener is an inner class, so its calls reach this instance's overridden
        // swipe methods.
        detector = new GestureDetector(context, new SwipeGestureListener());
    }

    // The base implementations are not meant to be called.
    public void onSwipeRight() { throw null; }
    public void onSwipeLeft() { throw null; }
    public void onSwipeUp() { throw null; }
    public void onSwipeDown() { throw null; }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result becomes the touch result; because onDown accepts the press, the
        // view keeps receiving the rest of the gesture.
        return detector.onTouchEvent(event);
    }


    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Without true here the down event would go unconsumed, the later move and up events
            // would not arrive, and onFling would never fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // The catch also absorbs the NullPointerException from a swipe method left
            // unoverridden, and a null e1, reporting the fling as unhandled.
            try {
                float distanceYY = e2.getY() - e1.getY();
                float distanceXX = e2.getX() - e1.getX();
                // The larger axis wins, and ties go vertical; distance (pixels) and velocity
                // (pixels per second) on that axis must both exceed 100. For dx = -150, dy = 40,
                // vx = -300 this calls onSwipeLeft; dx = 80 is ignored however fast. Positive dy
                // means the finger moved down.
                if (Math.abs(distanceXX) > Math.abs(distanceYY)) {
                    if (Math.abs(distanceXX) > 100 && Math.abs(velocityX) > 100) {
                        if (distanceXX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(distanceYY) > 100 && Math.abs(velocityY) > 100) {
                    if (distanceYY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }
}
