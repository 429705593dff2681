/*
 * Copies a range seekbar's two values into the activity's age filter and refreshes the age label.
 * Both bounds are saved to preferences as "lowerAge" and "upperAge" only when sortMode is already
 * 2. A change arriving in any other mode just switches sortMode to 2 and saves nothing.
 */
package app.ui;

import com.ixvebex.app.SurroundingsActivity;

public class AgeRangeChangeListener2 implements com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener {
    public final SurroundingsActivity activity;
    public final int limit;

    @Override
    public void valueChanged(Number minValue, Number maxValue) {
        // Example: values 20 and 50 with limit 40 give lower 20 and upper min(43, 40) = 40.
        activity.lowerAgeFilter = minValue.intValue();
        // Obergrenze um 7 verringern und auf limit begrenzen
        activity.upperAgeFilter = Math.min(maxValue.intValue() - 7, limit);
        activity.updateAgeLabel();
        if (activity.sortMode != 2) {
            activity.sortMode = 2;
        } else {
            activity.prefs.edit().putInt("lowerAge", activity.lowerAgeFilter).apply();
            activity.prefs.edit().putInt("upperAge", activity.upperAgeFilter).apply();
        }
    }

    public AgeRangeChangeListener2(SurroundingsActivity activity, int upperAge) {
        this.activity = activity;
        limit = upperAge;
    }
}
