/*
 * Dialog button handler that dismisses its dialog and does nothing else.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.LikeVC;

public class LikeDismissListener implements DialogInterface.OnClickListener {
    public LikeDismissListener(LikeVC likeVC) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
