/*
 * Turns crystal range seek bar moves into the age filter: it updates the row label and, once
 * selectedIndex is 2, saves changed bounds to preferences and flags a reload.
 */
package app.ui;

import android.widget.TextView;

import com.ixvebex.app.R;

public class AgeRangeChangeListener implements com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener {
public final SearchFilterAdapter.SliderViewHolder holder;

@Override
public void valueChanged(Number minValue, Number maxValue) {
    if (!holder.adapter.settingsMap.get("visibleBigView").equals("2")) {
        holder.minAge = minValue.intValue();
        // The top bound is 7 below the slider maximum and capped at 99, e.g. slider 40..110 gives
        // "40-99+" and slider 40..60 gives "40-53".
        holder.maxAge = Math.min(maxValue.intValue() - 7, 99);
        StringBuilder sb = new StringBuilder();
        if (holder.maxAge >= 99) {
            TextView textView = holder.rowText;
            sb.append(holder.minAge);
            sb.append("-");
            sb.append(holder.maxAge);
            sb.append("+ ");
            sb.append(holder.adapter.context.getString(R.string.JAHRE_));
            textView.setText(sb.toString());
        } else {
            TextView textView2 = holder.rowText;
            sb.append(holder.minAge);
            sb.append("-");
            sb.append(holder.maxAge);
            sb.append(" ");
            sb.append(holder.adapter.context.getString(R.string.JAHRE_));
            textView2.setText(sb.toString());
        }
        // The first call only switches selectedIndex to 2 and saves nothing; later calls write
        // lowerAge, upperAge and reloadInt "2" only if either bound differs from what is stored.
        if (holder.adapter.selectedIndex != 2) {
            holder.adapter.selectedIndex = 2;
        } else if (holder.adapter.preferences.getInt("lowerAge", 0) != holder.minAge || holder.adapter.preferences.getInt("upperAge", 0) != holder.maxAge) {
            holder.adapter.preferences.edit().putInt("lowerAge", holder.minAge).apply();
            holder.adapter.preferences.edit().putInt("upperAge", holder.maxAge).apply();
            holder.adapter.preferences.edit().putString("reloadInt", "2").apply();
        }
    }
}

public AgeRangeChangeListener(SearchFilterAdapter.SliderViewHolder sliderViewHolder, SearchFilterAdapter searchFilterAdapter) {
    this.holder = sliderViewHolder;
}
}
