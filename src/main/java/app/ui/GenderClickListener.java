/*
 * Handles a click on one gender segment. It stores "m" under "searchGender" in the host's
 * preferences, restyles the all, men and women buttons with styleSegmentsSecond, and then tells
 * the host's action listener that the filter changed.
 */
package app.ui;

import android.view.View;

import app.util.PrefHelper;

public class GenderClickListener implements View.OnClickListener {
    public final SearchFilterAdapter2.GenderViewHolder holder;

    public GenderClickListener(SearchFilterAdapter2.GenderViewHolder hVar, SearchFilterAdapter2 adapter) {
        this.holder = hVar;
    }

    @Override
    public void onClick(View view) {
        PrefHelper.putString(this.holder.host.prefs, "searchGender", "m");
        this.holder.genderStyler.styleSegmentsSecond(this.holder.host.context, this.holder.allButton, this.holder.menButton, this.holder.womenButton);
        this.holder.host.actionListener.onFilterChanged();
    }
}
