/*
 * Handles the all-genders button: unless visibleBigView is "2", it stores "2" under reloadInt,
 * removes searchGender so readers fall back to their default, and restyles the three buttons with
 * the first one selected.
 */
package app.ui;

import app.util.PrefHelper;

import android.view.View;

public class SearchGenderClickListener implements View.OnClickListener {

    public final SearchFilterAdapter.SegmentViewHolder holder;
    public final SearchFilterAdapter adapter;

    public SearchGenderClickListener(SearchFilterAdapter.SegmentViewHolder h, SearchFilterAdapter a) {
        holder = h;
        adapter = a;
    }

    @Override
    public void onClick(View v) {
        // visibleBigView must be present in settingsMap, since a missing key gives null and equals
        // then throws.
        if (adapter.settingsMap.get("visibleBigView").equals("2")) {
            return;
        }

        PrefHelper.putString(adapter.preferences, "reloadInt", "2");
        PrefHelper.remove(adapter.preferences, "searchGender");

        holder.segmentHelper.styleSegmentsFirst(adapter.context, holder.allButton, holder.maleButton, holder.femaleButton);
    }
}
