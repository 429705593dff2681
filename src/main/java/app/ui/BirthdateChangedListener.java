package app.ui;

import android.content.DialogInterface;
import android.widget.DatePicker;

import com.ixvebex.app.R;
import com.ixvebex.app.Settings;

public class BirthdateChangedListener implements DatePicker.OnDateChangedListener {

    public final SettingsAdapter.BirthdateViewHolder owner;

    public BirthdateChangedListener(SettingsAdapter.BirthdateViewHolder holder, SettingsAdapter settings) {
        this.owner = holder;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (owner.owner.values.get("visibleBigView").equals("2")) {
            return;
        }

        boolean display = false;

        // The age may only be changed on an unverified profile and at most once in two days.
        if (!owner.owner.prefs.getString("verifiedProfile", "0").equals("0") || owner.owner.prefs.getLong("alterDate", 0) + 2 * 24 * 60 * 60 * 1000 > owner.owner.timeUtil.getCurrentDate(owner.owner.context).getTime()) {
            String message;
            if (owner.owner.dialog == null) {
                if (owner.owner.prefs.getString("verifiedProfile", "0").equals("2")) {
                    message = owner.owner.context.getString(R.string.PROFIL_WIRD_VERIFIZIERT);
                } else if (owner.owner.prefs.getString("verifiedProfile", "0").equals("4")) {
                    message = owner.owner.context.getString(R.string.PROFIL_IST_VERIFIZIERT);
                } else {
                    message = owner.owner.context.getString(R.string.ALTER_BEREITS_GEAENDERT);
                }

                owner.owner.dialog = new c.b.c.d_2.a(owner.owner.context).a();
                owner.owner.dialog.setTitle(owner.owner.context.getString(R.string.AENDERN_NICHT_MOEGLICH));
                owner.owner.dialog.e(message);
                owner.owner.dialog.d(DialogInterface.BUTTON_POSITIVE, "OK", new AgeDialogOkListener(owner.owner));
                owner.owner.dialog.setOnDismissListener(new AgeDialogDismissListener(owner.owner));
                owner.owner.dialog.show();
            }

            display = true;
        }

        if (display) {
            owner.owner.handler.post(new RefreshRunnable(owner.owner));
            return;
        }

        if (owner.owner.prefs.getString("verifiedProfile", "0").equals("0")) {
            if (!(owner.owner.prefs.getLong("alterDate", 0) + 2 * 24 * 60 * 60 * 1000 > owner.owner.timeUtil.getCurrentDate(owner.owner.context).getTime())) {
                dayOfMonth = view.getDayOfMonth();
                monthOfYear = view.getMonth();
                year = view.getYear();

                owner.owner.birthDate.set(year, monthOfYear, dayOfMonth);
            }
        }

        owner.owner.handler.post(new RefreshRunnable(owner.owner));
        ((Settings.SettingsListener) owner.owner.listener).onSettingChanged(2);
    }
}
