package app.ui;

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
        // Taps are ignored while visibleBigView is "2". A missing key throws here.
        if (adapter.settingsMap.get("visibleBigView").equals("2")) {
            return;
        }

        // Preferences change before the redraw. Any searchGender other than "m" or "w" binds as
        // the first segment, so this choice survives rebinding.
        d.a.b.a.a.F(adapter.preferences, "reloadInt", "2");
        d.a.b.a.a.E(adapter.preferences, "searchGender");

        holder.segmentHelper.selectFirstSegment(adapter.context, holder.allButton, holder.maleButton, holder.femaleButton);
    }
}
