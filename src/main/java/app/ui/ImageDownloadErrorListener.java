/*
 * Handles a failed chat image download. It logs the message and passes the chat, image name and
 * index to Chat.handleMissingImage when the error code is -13010. It resets the chat's
 * imageDownloadState to 0 after every failure.
 */
package app.ui;

import android.util.Log;

import app.util.PrefHelper;

import com.ixvebex.app.Chat;

public class ImageDownloadErrorListener implements com.google.android.gms.tasks.OnFailureListener {
    public final Chat.ChatDialogOwner chat;
    public final String chatImageName;
    public final int imageIndex;

    @Override
    public void onFailure(Exception e) {
        Log.i("hallo", PrefHelper.newBuilder("there is an error download image chat ").append(e.getMessage()).toString());
        // The exception must be a StorageException, because it is cast here without a check.
        if (((com.google.firebase.storage.StorageException) e).getErrorCode() == -13010) {
            Chat.handleMissingImage(chat.chat, chatImageName, imageIndex);
        }
        chat.chat.imageDownloadState = 0;
    }

    public ImageDownloadErrorListener(Chat.ChatDialogOwner chat, String chatImageName, int imageIndex) {
        this.chat = chat;
        this.chatImageName = chatImageName;
        this.imageIndex = imageIndex;
    }
}
