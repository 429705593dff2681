/*
 * Failure handler for a comment post task. It puts the message it was built with back into the
 * comment input and swaps the progress bar for the enabled send button. If the screen is not
 * finishing, it also shows an error dialog whose single OK button just dismisses it.
 */
package app.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.ixvebex.app.Comments;
import com.ixvebex.app.R;

public class CommentPostFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    public final Comments comments;
    public final String message;

    public void onFailure(Exception exception) {
        Log.i("hallo", "error post");
        // Restores the text so the user can send it again without retyping.
        this.comments.commentInput.setText(this.message);
        // 0 is View.VISIBLE and 8 below is View.GONE.
        this.comments.sendButton.setVisibility(0);
        this.comments.sendButton.setEnabled(true);
        this.comments.progressBar.setVisibility(8);
        if (!this.comments.isFinishing()) {
            androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this.comments).create();
            dialog.setTitle(this.comments.getString(R.string.FEHLER_));
            dialog.setMessage(this.comments.getString(R.string.KOMMENTAR_KONNTE_NICHT));
            dialog.setButton(-1, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }

    public CommentPostFailureListener(Comments comments, String str) {
        this.comments = comments;
        this.message = str;
    }
}
