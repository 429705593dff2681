package app.ui;

import android.view.View;

import app.util.PrefHelper;

public class GenderClickListener implements View.OnClickListener {
    public final SearchSettingsAdapter.GenderViewHolder holder;

    public GenderClickListener(SearchSettingsAdapter.GenderViewHolder hVar, SearchSettingsAdapter adapter) {
        this.holder = hVar;
    }

    @Override
    public void onClick(View view) {
        // Stores "m" under searchGender before restyling the three buttons, so onFilterChanged
        // runs after the new value is written.
        PrefHelper.putString(this.holder.owner.prefs, "searchGender", "m");
        this.holder.genderStyler.styleSegmentsSecond(this.holder.owner.context, this.holder.allButton, this.holder.menButton, this.holder.womenButton);
        this.holder.owner.actionListener.onFilterChanged();
    }
}
