package app.ui;

import com.ixvebex.app.BottomActivity;

/**
 * Range-slider callback. It stores both age bounds and updates the label.
 */
public class AgeRangeListener implements com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener {

    public final int maxAge;
    public final BottomActivity activity;

    @Override
    public void valueChanged(Number number, Number number2) {
        this.activity.lowerAge = number.intValue();
        // The upper bound is the slider value minus 7, capped at maxAge. For example, with maxAge
        // 35, a value of 40 gives 33 and 50 gives 35.
        this.activity.upperAge = Math.min(number2.intValue() - 7, maxAge);
        this.activity.updateAgeLabel();
        // The first change while screenState is not 2 only sets it to 2. The bounds are saved only
        // once it already is 2.
        if (this.activity.screenState != 2) {
            this.activity.screenState = 2;
        } else {
            this.activity.prefs.edit().putInt("lowerAge", this.activity.lowerAge).apply();
            this.activity.prefs.edit().putInt("upperAge", this.activity.upperAge).apply();
        }
    }

    public AgeRangeListener(BottomActivity activity, int maxAge) {
        this.activity = activity;
        this.maxAge = maxAge;
    }
}
