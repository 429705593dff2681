/*
 * Closes the dialog when its button is tapped; the activity passed to the constructor is not kept.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.BottomActivity;

public class BottomDismissListener3 implements DialogInterface.OnClickListener {

public BottomDismissListener3(final BottomActivity bottom) {
}

@Override
public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
}

}
