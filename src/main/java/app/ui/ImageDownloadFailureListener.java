package app.ui;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * A picture that a push announced could not be fetched ahead of time; the chat loads it again when
 * it is opened. The handler argument is not kept.
 */
public class ImageDownloadFailureListener implements OnFailureListener {

    public ImageDownloadFailureListener(MessageHandler handler) {
    }

    @Override
    public void onFailure(Exception e) {
        Log.w("hallo", "image download failed", e);
    }
}
