/*
 * On click, removes the top-most child of the activity's content frame and then requests the
 * permissions in items with request code 2, using chat.context as the activity.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.ixvebex.app.Chat;

public class ChatButtonClickListener implements View.OnClickListener {

    public final Chat chat;
    public final String[] items;

    public ChatButtonClickListener(Chat c, String[] arr) {
        chat = c;
        items = arr;
    }

    @Override
    public void onClick(View v) {
        FrameLayout androidContent = chat.findViewById(android.R.id.content);
        // The last child is the one drawn on top; with no children the index is -1 and
        // removeViewAt throws.
        androidContent.removeViewAt(androidContent.getChildCount() - 1);
        ActivityCompat.requestPermissions((Activity) chat.context, items, 2);
    }
}
