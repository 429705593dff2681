/*
 * Switches the stored distance unit to miles and restyles the unit segment buttons to match.
 */
package app.ui;

import android.view.View;

import app.util.PrefHelper;

public class DistanceUnitClickListener implements View.OnClickListener {

public final DistanceAdapter.SegmentHolder holder;
public final MainScreen helper;

public DistanceUnitClickListener(final DistanceAdapter.SegmentHolder holder, final DistanceAdapter adapter, final MainScreen helper) {
    this.holder = holder;
    this.helper = helper;
}

@Override
public void onClick(View v) {
    // Writes the unit key plus two change markers set to "2", then restyles the km, mi and text
    // buttons with the adapter's context.
    PrefHelper.putString(holder.adapter.prefs, "distanceKey", "mi");
    PrefHelper.putString(holder.adapter.prefs, "changeDistance", "2");
    PrefHelper.putString(holder.adapter.prefs, "changeDistance2", "2");

    helper.styleSegmentsSecond(holder.adapter.context, holder.kmButton, holder.miButton, holder.textButton);
}

}
