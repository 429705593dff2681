/*
 * Dialog button handler that dismisses its dialog and ignores the LikeVC given to its constructor.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.LikeVC;

public class LikeDismissListener2 implements DialogInterface.OnClickListener {

    public LikeDismissListener2(LikeVC listener) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
