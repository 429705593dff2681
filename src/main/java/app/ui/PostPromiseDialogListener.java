/*
 * Runs after the user confirms the post promise: it stores "iPromisePost" = "2", then shows a
 * thank-you dialog. That dialog's OK button dismisses it and calls Comments.sendPost. The flag is
 * saved before the post is sent, and sending happens only from that OK button.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixvebex.app.Comments;
import com.ixvebex.app.R;

public class PostPromiseDialogListener implements DialogInterface.OnClickListener {

    public final Comments comments;

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        comments.prefs.edit().putString("iPromisePost", "2").apply();
        AlertDialog showThankYou = new AlertDialog.Builder(comments).create();
        showThankYou.setTitle(comments.getString(R.string.VIELEN_DANK));
        showThankYou.setMessage(comments.getString(R.string.DANKE_TWIQ));
        showThankYou.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                Comments.sendPost(comments);
            }
        });
        showThankYou.show();
    }

    public PostPromiseDialogListener(Comments comments) {
        this.comments = comments;
    }
}
