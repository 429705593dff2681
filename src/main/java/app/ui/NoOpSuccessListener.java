/*
 * Accepts the completion of a Firebase Storage file download and does nothing with it; the handler
 * is not kept.
 */
package app.ui;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.storage.FileDownloadTask;

public class NoOpSuccessListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot> {

public NoOpSuccessListener(final MessageHandler handler) {
}

@Override
public void onSuccess(FileDownloadTask.TaskSnapshot aVar) {
}

}
