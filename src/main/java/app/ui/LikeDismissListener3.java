/*
 * Acts as a dialog button listener that only dismisses the dialog; its constructor argument is
 * ignored.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.LikeVC;

public class LikeDismissListener3 implements DialogInterface.OnClickListener {
    public LikeDismissListener3(LikeAdapter.ItemLongClickListener hVar) {
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
