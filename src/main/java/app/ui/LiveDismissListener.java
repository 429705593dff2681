/*
 * Dialog button handler taking a TwiqLive instance, whose click simply dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.TwiqLive;

public class LiveDismissListener implements DialogInterface.OnClickListener {
    public LiveDismissListener(TwiqLive twiqLive) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
