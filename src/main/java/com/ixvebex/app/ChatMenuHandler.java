package com.ixvebex.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.google.firebase.firestore.FirebaseFirestore;

import app.ui.ChatAdapter;
import app.ui.ChatItem;

/**
 * The message menu of a Chat (long press on a row): delete for me, copy, delete and resend of an
 * unsent text.
 */
public class ChatMenuHandler implements ChatAdapter.ChatMenuListener {

    public final Chat chat;

    public ChatMenuHandler(Chat chat) {
        this.chat = chat;
    }

    /** Gone from this device; a received message also leaves the own inbox. */
    public void deleteForMe(ChatItem message) {
        if (!message.senderId.equals(chat.prefs.getString("googleID", "abc"))) {
            FirebaseFirestore.getInstance().collection("c").document(chat.prefs.getString("googleID", "abc")).collection("m").document(message.messageId).delete();
        }
        chat.removeMessage(message.messageId);
    }

    public void copy(ChatItem message) {
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", message.text));
    }

    /** An unsent message: gone here and from the partner's inbox. */
    public void delete(ChatItem message) {
        FirebaseFirestore.getInstance().collection("c").document(chat.partnerId).collection("m").document(message.messageId).delete();
        chat.removeMessage(message.messageId);
    }

    /** An unsent text goes out again under its own id. */
    public void resend(ChatItem message) {
        if (chat.refuseBlocked()) {
            return;
        }
        chat.removeMessage(message.messageId);
        chat.sendMessage(message.text, message.messageId, null);
    }
}
