/*
 * Click handler for the third search gender segment. It stores "w" as searchGender, restyles the
 * three buttons through styleSegmentsThird and tells the adapter's action listener that the filter
 * changed.
 */
package app.ui;

import android.view.View;

import app.util.PrefHelper;

public class SearchGenderClickListener3 implements View.OnClickListener {
    public final SearchFilterAdapter2.GenderViewHolder holder;

    public SearchGenderClickListener3(SearchFilterAdapter2.GenderViewHolder holder, SearchFilterAdapter2 adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        PrefHelper.putString(holder.host.prefs, "searchGender", "w");
        holder.genderStyler.styleSegmentsThird(holder.host.context, holder.allButton, holder.menButton, holder.womenButton);
        holder.host.actionListener.onFilterChanged();
    }
}
