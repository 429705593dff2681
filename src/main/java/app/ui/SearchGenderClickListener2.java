/*
 * Handles the all-genders choice in the search filter. It removes the searchGender preference,
 * restyles the three segment buttons through styleSegmentsFirst, and tells the host's action
 * listener that the filter changed. The adapter passed to the constructor is not kept.
 */
package app.ui;

import app.util.PrefHelper;

import android.view.View;

public class SearchGenderClickListener2 implements View.OnClickListener {

    public final SearchFilterAdapter2.GenderViewHolder owner;

    public SearchGenderClickListener2(SearchFilterAdapter2.GenderViewHolder holder, SearchFilterAdapter2 settings) {
        owner = holder;
    }

    @Override
    public void onClick(View v) {
        PrefHelper.remove(owner.host.prefs, "searchGender");
        owner.genderStyler.styleSegmentsFirst(owner.host.context, owner.allButton, owner.menButton, owner.womenButton);
        owner.host.actionListener.onFilterChanged();
    }
}
