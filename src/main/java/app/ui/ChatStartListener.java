/*
 * Click listener that forwards each click on its view to the held Chat's startChat, whichever view
 * was clicked.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.Chat;

public class ChatStartListener implements View.OnClickListener {
        public final Chat c;
        public ChatStartListener(Chat c) {
            this.c = c;
        }
        @Override
        public void onClick(View v) {
            c.startChat();
        }
    }
