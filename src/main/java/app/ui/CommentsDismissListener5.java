/*
 * Dialog button listener that only dismisses its dialog; the Comments screen passed in is not
 * kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Comments;

public class CommentsDismissListener5 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    public CommentsDismissListener5(Comments comments) {
    }
}
