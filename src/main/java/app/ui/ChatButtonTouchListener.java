/*
 * Gives an image button pressed-state feedback on touch and passes the finger release on to the
 * chat screen.
 */
package app.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ixvebex.app.Chat;

public class ChatButtonTouchListener implements View.OnTouchListener {

public final Chat chat;

public ChatButtonTouchListener(final Chat chat) {
    this.chat = chat;
}

@Override
public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            ImageButton view = (ImageButton) v;
            // A partly transparent light grey tint marks the pressed state; the touched view must
            // be an ImageButton.
            view.setColorFilter(Color.argb(155, 185, 185, 185));
            v.invalidate();
            break;
        }

        case MotionEvent.ACTION_UP: {
            Chat.handleButtonRelease(chat);
            break;
        }

        case MotionEvent.ACTION_CANCEL: {
            ImageButton view = (ImageButton) v;
            view.clearColorFilter();
            v.invalidate();
            break;
        }
    }
    // Returning true for every event, ACTION_DOWN included, keeps the later up and cancel events
    // coming to this listener.
    return true;
}

}
