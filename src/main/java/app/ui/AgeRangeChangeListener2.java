package app.ui;

import com.ixvebex.app.SurroundingsActivity;

public class AgeRangeChangeListener2 implements d.c.a.a.a {
    public final SurroundingsActivity activity;
    public final int limit;

    @Override
    public void a(Number minValue, Number maxValue) {
        activity.lowerAge = minValue.intValue();
        // Obergrenze um 7 verringern und auf limit begrenzen
        activity.upperAge = Math.min(maxValue.intValue() - 7, limit);
        activity.updateAgeLabel();
        // The first call only switches sortMode to 2. The bounds are saved only on later calls,
        // once the mode is already 2.
        if (activity.sortMode != 2) {
            activity.sortMode = 2;
        } else {
            activity.prefs.edit().putInt("lowerAge", activity.lowerAge).apply();
            activity.prefs.edit().putInt("upperAge", activity.upperAge).apply();
        }
    }

    public AgeRangeChangeListener2(SurroundingsActivity activity, int upperAge) {
        this.activity = activity;
        limit = upperAge;
    }
}
