/*
 * Tap handler for a distance segment that writes "text" under distanceKey and "2" under both
 * changeDistance keys in the preferences of the holder's adapter. It then has the MainScreen
 * helper restyle the km, mi and text buttons through styleSegmentsThird.
 */
package app.ui;

import android.view.View;

import app.util.PrefHelper;

public class DistanceClickListener implements View.OnClickListener {

    public final DistanceAdapter.SegmentHolder holder;
    public final MainScreen helper;

    public DistanceClickListener(DistanceAdapter.SegmentHolder holder, DistanceAdapter adapter, MainScreen helper) {
        this.holder = holder;
        this.helper = helper;
    }

    @Override
    public void onClick(View view) {
        PrefHelper.putString(holder.adapter.prefs, "distanceKey", "text");
        PrefHelper.putString(holder.adapter.prefs, "changeDistance", "2");
        PrefHelper.putString(holder.adapter.prefs, "changeDistance2", "2");
        helper.styleSegmentsThird(holder.adapter.context, holder.kmButton, holder.miButton, holder.textButton);
    }
}
