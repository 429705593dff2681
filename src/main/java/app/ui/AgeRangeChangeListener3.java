/*
 * Turns each move of the age range slider into a lower and upper age on the row's holder and shows
 * them in the row's label. It saves both ages to preferences only when the adapter's rowIndex is
 * already 2. It notifies the adapter's action listener after every move.
 */
package app.ui;

import com.ixvebex.app.R;

public class AgeRangeChangeListener3 implements com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener {
    public final SearchFilterAdapter2.AgeRangeViewHolder holder;

    public AgeRangeChangeListener3(SearchFilterAdapter2.AgeRangeViewHolder holder, SearchFilterAdapter2 adapter) {
        this.holder = holder;
    }

    @Override
    public void valueChanged(Number minValue, Number maxValue) {
        holder.lowerAge = minValue.intValue();
        // The slider maximum is shifted down by 7 and capped at 99. For example, a maximum of 60
        // gives 53, and 110 gives 99, which takes the label ending in "+ ".
        holder.upperAge = Math.min(maxValue.intValue()-7, 99);
        if(holder.upperAge >= 99) {
            holder.textView.setText(new StringBuilder().append(holder.lowerAge).append("-").append(holder.upperAge).append("+ ").append(holder.host.context.getString(R.string.JAHRE_)).toString());
        } else {
            holder.textView.setText(new StringBuilder().append(holder.lowerAge).append("-").append(holder.upperAge).append(" ").append(holder.host.context.getString(R.string.JAHRE_)).toString());
        }

        // the first callback only marks the row, later ones store the range
        if(holder.host.rowIndex != 2) {
            holder.host.rowIndex = 2;
        } else {
            holder.host.prefs.edit().putInt("lowerAge", holder.lowerAge).apply();
            holder.host.prefs.edit().putInt("upperAge", holder.upperAge).apply();
        }
        holder.host.actionListener.onFilterChanged();
    }
}
