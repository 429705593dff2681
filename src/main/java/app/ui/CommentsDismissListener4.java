/*
 * Closes the dialog when its button is tapped; the comments screen passed in is not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Comments;

public class CommentsDismissListener4 implements DialogInterface.OnClickListener {

public CommentsDismissListener4(final Comments comments) {
}

@Override
public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
}

}
