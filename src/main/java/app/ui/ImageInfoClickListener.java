/*
 * Shows an info dialog for a tapped image message, looked up in owner.chat.messages by the
 * holder's position. If the text starts with "img1357opened", the title is HAT_BILD_GEOEFFNET
 * formatted with partnerName; otherwise it is BILD_WURDE_VERSENDET. The adapter callback must be a
 * Chat.ChatDialogOwner, or the cast throws.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ixvebex.app.Chat;
import com.ixvebex.app.R;

public class ImageInfoClickListener implements View.OnClickListener {

    public final ChatAdapter.ChatViewHolder holder;

    @Override
    public void onClick(View v) {
        ChatAdapter.ChatCallback callback = holder.adapter.callback;
        int k = holder.f();
        Chat.ChatDialogOwner owner = (Chat.ChatDialogOwner) callback;
        String tinyDescription;
        if (owner.chat.messages.get(k).text.startsWith("img1357opened")) {
            tinyDescription = owner.chat.getString(R.string.HAT_BILD_GEOEFFNET, owner.chat.partnerName);
        } else {
            tinyDescription = owner.chat.getString(R.string.BILD_WURDE_VERSENDET);
        }

        AlertDialog dialog = new AlertDialog.Builder(owner.chat).create();
        dialog.setTitle(tinyDescription);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ChatDismissClickListener(owner));
        dialog.show();
    }

    public ImageInfoClickListener(ChatAdapter.ChatViewHolder holder, ChatAdapter adapter) {
        this.holder = holder;
    }
}
