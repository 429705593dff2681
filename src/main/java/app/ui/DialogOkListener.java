/*
 * On click, dismisses the dialog, schedules the daily alarm through MainScreen, and then shows the
 * reminder dialog that MainScreen builds for the stored context.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

public class DialogOkListener implements DialogInterface.OnClickListener {

    public final MainScreen helper;
    public final Context context;

    public DialogOkListener(final MainScreen helper, final Context context) {
        this.helper = helper;
        this.context = context;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
        helper.scheduleDailyAlarm(context);
        helper.buildReminderDialog(context).show();
    }
}
