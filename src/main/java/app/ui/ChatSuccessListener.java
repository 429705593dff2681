/*
 * Runs when a Firebase Storage file download succeeds and sets the owning chat's
 * imageDownloadState back to 0; the task snapshot is not read.
 */
package app.ui;

import com.ixvebex.app.Chat.ChatDialogOwner;

import com.google.android.gms.tasks.OnSuccessListener;

public class ChatSuccessListener implements OnSuccessListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot> {

    public final ChatDialogOwner chat;

    public ChatSuccessListener(ChatDialogOwner chat) {this.chat = chat;}

    @Override
    public void onSuccess(com.google.firebase.storage.FileDownloadTask.TaskSnapshot snapshot) {
        chat.chat.imageDownloadState = 0;
    }
}
