/*
 * Dialog button listener that only dismisses the dialog; the TwiqLiveActivity argument is neither
 * stored nor used.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.TwiqLiveActivity;

public class LiveDismissListener2 implements DialogInterface.OnClickListener {

    public LiveDismissListener2(final TwiqLiveActivity activity) {

    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
