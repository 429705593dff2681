/*
 * Dialog button handler that dismisses whichever dialog reports the click, whatever button index
 * it receives.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Comments;

public class CommentsDismissListener implements DialogInterface.OnClickListener {

    public CommentsDismissListener(Comments comments) { }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
