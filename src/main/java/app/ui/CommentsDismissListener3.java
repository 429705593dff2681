/*
 * Dialog button handler that only dismisses its dialog; the Comments passed to the constructor is
 * not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Comments;

public class CommentsDismissListener3 implements DialogInterface.OnClickListener {
    public CommentsDismissListener3(Comments comments) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
