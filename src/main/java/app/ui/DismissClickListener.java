/*
 * Dialog button handler that only dismisses its own dialog; it does not keep the adapter argument.
 */
package app.ui;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dia, int which) {
        dia.dismiss();
    }

    public DismissClickListener(ProfileSettingsAdapter holder) {
    }
}
