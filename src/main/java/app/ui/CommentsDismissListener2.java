/*
 * Dialog button listener that only dismisses the dialog; the Comments argument is neither stored
 * nor used.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Comments;

public class CommentsDismissListener2 implements DialogInterface.OnClickListener {

    public CommentsDismissListener2(final Comments target) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
