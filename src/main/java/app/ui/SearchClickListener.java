/*
 * Click handler for a search-gender segment that does nothing while settingsMap holds "2" for
 * visibleBigView. Otherwise it stores reloadInt "2" and searchGender "m" and restyles the all,
 * male and female buttons through styleSegmentsSecond.
 */
package app.ui;

import android.view.View;

public class SearchClickListener implements View.OnClickListener {
    public final SearchFilterAdapter.SegmentViewHolder holder;

    @Override public void onClick(View v) {
        if (holder.adapter.settingsMap.get("visibleBigView").equals("2")) return;
        holder.adapter.preferences.edit().putString("reloadInt", "2").apply();
        holder.adapter.preferences.edit().putString("searchGender", "m").apply();
        holder.segmentHelper.styleSegmentsSecond(holder.adapter.context, holder.allButton, holder.maleButton, holder.femaleButton);
    }
    
    public SearchClickListener(SearchFilterAdapter.SegmentViewHolder holder, SearchFilterAdapter adapter) {
        this.holder = holder;
    }
}
