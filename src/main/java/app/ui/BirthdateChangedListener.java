/*
 * Handles a date change on the profile settings birthdate row, reaching prefs, the dialog field,
 * the recycler view and the settings callback through the holder's owner. A change is refused when
 * the profile status is not "0" or the last change is less than two days old; it then shows an
 * alert if none is open. Otherwise the picker's date is copied into birthDate and setting 2 is
 * reported as changed. Both outcomes post a VerifiedCheckTask to the recycler view.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import android.widget.DatePicker;

import com.ixvebex.app.R;
import com.ixvebex.app.Settings;

public class BirthdateChangedListener implements DatePicker.OnDateChangedListener {

    /**
     * Row holder whose owner supplies all the state this listener reads and writes; the adapter
     * passed to the constructor is not kept.
     */
    public final ProfileSettingsAdapter.DateViewHolder owner;

    public BirthdateChangedListener(ProfileSettingsAdapter.DateViewHolder holder, ProfileSettingsAdapter settings) {
        this.owner = holder;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // When visibleBigView holds "2", the change is dropped: nothing is stored, no task is
        // posted and no callback fires.
        if (owner.owner.values.get("visibleBigView").equals("2")) {
            return;
        }

        boolean display = false;

        // The age may only be changed on an unverified profile and at most once in two days.
        if (!owner.owner.prefs.getString("verifiedProfile", "0").equals("0") || owner.owner.prefs.getLong("alterDate", 0) + 2 * 24 * 60 * 60 * 1000 > owner.owner.genderStyler.getNewestTimestamp(owner.owner.context).getTime()) {
            String message;
            // While the dialog field is non-null no new alert is built, so repeated picker
            // callbacks during a refusal do not stack alerts.
            if (owner.owner.dialog == null) {
                // Status "2" and "4" each get their own message. Any other refused case, including
                // status "0" inside the two-day window, gets ALTER_BEREITS_GEAENDERT.
                if (owner.owner.prefs.getString("verifiedProfile", "0").equals("2")) {
                    message = owner.owner.context.getString(R.string.PROFIL_WIRD_VERIFIZIERT);
                } else if (owner.owner.prefs.getString("verifiedProfile", "0").equals("4")) {
                    message = owner.owner.context.getString(R.string.PROFIL_IST_VERIFIZIERT);
                } else {
                    message = owner.owner.context.getString(R.string.ALTER_BEREITS_GEAENDERT);
                }

                owner.owner.dialog = new AlertDialog.Builder(owner.owner.context).create();
                owner.owner.dialog.setTitle(owner.owner.context.getString(R.string.AENDERN_NICHT_MOEGLICH));
                owner.owner.dialog.setMessage(message);
                owner.owner.dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogDismissListener2(owner.owner));
                owner.owner.dialog.setOnDismissListener(new ClearDialogOnDismissListener(owner.owner));
                owner.owner.dialog.show();
            }

            display = true;
        }

        // A refused change returns after posting the check task, so birthDate and the settings
        // callback are left untouched.
        if (display) {
            owner.owner.recyclerView.post(new VerifiedCheckTask(owner.owner));
            return;
        }

        if (owner.owner.prefs.getString("verifiedProfile", "0").equals("0")) {
            // The window is 172,800,000 ms. With alterDate 1,000,000, changes are refused until
            // the newest timestamp reaches 173,800,000. With the default alterDate of 0, the
            // window has long passed.
            if (!(owner.owner.prefs.getLong("alterDate", 0) + 2 * 24 * 60 * 60 * 1000 > owner.owner.genderStyler.getNewestTimestamp(owner.owner.context).getTime())) {
                // The date is read back from the picker itself and overwrites the callback
                // arguments.
                dayOfMonth = view.getDayOfMonth();
                monthOfYear = view.getMonth();
                year = view.getYear();

                // Calendar months are zero-based like DatePicker's, so the month passes through
                // without adjustment.
                owner.owner.birthDate.set(year, monthOfYear, dayOfMonth);
            }
        }

        // Setting id 2 is reported only after the stored date has been updated.
        owner.owner.recyclerView.post(new VerifiedCheckTask(owner.owner));
        ((Settings.SettingsListener) owner.owner.callback).onSettingChanged(2);
    }
}
