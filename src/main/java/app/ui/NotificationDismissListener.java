/*
 * Button handler for dialogs raised from a notification long click; it only dismisses the dialog
 * and keeps nothing from its constructor argument.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.Notifications;

public class NotificationDismissListener implements DialogInterface.OnClickListener {
    public NotificationDismissListener(Notifications.NotificationLongClickHandler item) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
