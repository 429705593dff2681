/*
 * Segment click that, unless settingsMap "visibleBigView" is "2", sets reloadInt to "2", stores
 * searchGender "w" and restyles the all, male and female buttons through styleSegmentsThird. Each
 * preference uses its own edit and apply.
 */
package app.ui;

import android.view.View;

public class SearchClickListener2 implements View.OnClickListener {
public final SearchFilterAdapter.SegmentViewHolder holder;

@Override
public void onClick(View view) {
    if (!holder.adapter.settingsMap.get("visibleBigView").equals("2")) {
        holder.adapter.preferences.edit().putString("reloadInt", "2").apply();
        holder.adapter.preferences.edit().putString("searchGender", "w").apply();
        SearchFilterAdapter.SegmentViewHolder segmentViewHolder = holder;
        segmentViewHolder.segmentHelper.styleSegmentsThird(segmentViewHolder.adapter.context, segmentViewHolder.allButton, segmentViewHolder.maleButton, segmentViewHolder.femaleButton);
    }
}

public SearchClickListener2(SearchFilterAdapter.SegmentViewHolder segmentViewHolder, SearchFilterAdapter searchFilterAdapter) {
    this.holder = segmentViewHolder;
}
}
