/*
 * Rebinds rows of the profile settings list. If "verifiedProfile" is "0" and two days have passed
 * since "alterDate", only row 4 is rebound; otherwise rows 4 and 5 are. A missing alterDate
 * defaults to 0, so the time test passes.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class VerifiedCheckTask implements Runnable {

    public final ProfileSettingsAdapter target;

    public VerifiedCheckTask(final ProfileSettingsAdapter target) {
        this.target = target;
    }

    @Override
    public void run() {
        // 172800000 ms = two days after alterDate
        if(target.prefs.getString("verifiedProfile", "0").equals("0") && target.prefs.getLong("alterDate", 0L) + 172800000L <= target.genderStyler.getNewestTimestamp(target.context).getTime()) {
            // requireNonNull throws if the RecyclerView has no adapter attached when this runs.
            RecyclerView.Adapter adapter = target.recyclerView.getAdapter();
            Objects.requireNonNull(adapter);
            adapter.notifyItemChanged(4);
        } else {
            RecyclerView.Adapter adapter = target.recyclerView.getAdapter();
            Objects.requireNonNull(adapter);
            adapter.notifyItemRangeChanged(4, 2);
        }
    }
}
