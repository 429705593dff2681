package app.ui;

import android.view.View;

public class SearchGenderClickListener2 implements View.OnClickListener {

    public final SearchSettingsAdapter.GenderViewHolder owner;

    public SearchGenderClickListener2(SearchSettingsAdapter.GenderViewHolder holder, SearchSettingsAdapter settings) {
        owner = holder;
    }

    @Override
    public void onClick(View v) {
        d.a.b.a.a.E(owner.owner.prefs, "searchGender");
        owner.genderStyler.style(owner.owner.context, owner.allButton, owner.menButton, owner.womenButton);
        owner.owner.settingValues.update();
    }
}
