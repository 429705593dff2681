package app.ui;

import android.util.Log;

import app.util.PrefHelper;

import com.ixvebex.app.Chat;

public class ImageDownloadErrorListener implements d.e.b.c.o.f_2 {
    public final Chat.ChatDialogOwner chat;
    public final String chatImageName;
    public final int imageIndex;

    @Override
    public void b(Exception e) {
        Log.i("hallo", PrefHelper.builder("there is an error download image chat ").append(e.getMessage()).toString());
        // The exception must be a d.e.e.j0.h_2, or the cast throws before the state reset. Only
        // code -13010 calls handleMissingImage.
        if (((d.e.e.j0.h_2) e).g == -13010) {
            Chat.handleMissingImage(chat.owner, chatImageName, imageIndex);
        }
        // Reset after every failure that passes the cast, whatever its code.
        chat.owner.imageDownloadState = 0;
    }

    public ImageDownloadErrorListener(Chat.ChatDialogOwner chat, String chatImageName, int imageIndex) {
        this.chat = chat;
        this.chatImageName = chatImageName;
        this.imageIndex = imageIndex;
    }
}
