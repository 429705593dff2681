/*
 * Saves the likes filter switch state in the adapter's preferences, recolours the switch label and
 * tells the adapter's click listener which option is now active.
 */
package app.ui;

import android.widget.CompoundButton;

import com.ixvebex.app.FilterLikes;
import com.ixvebex.app.R;

import app.util.PrefHelper;

public class FilterLikesCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LikesAdapter.SwitchRowHolder holder;

    public FilterLikesCheckListener(LikesAdapter.SwitchRowHolder holder, LikesAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LikesAdapter.LikesListener likesListener;
        int i = 0;
        // When checked, filterLikes is stored as 2, the label turns black and option 2 is
        // reported. When unchecked, the key is removed, the label turns light gray and option 0 is
        // reported.
        if (isChecked) {
            PrefHelper.putString(holder.adapter.prefs, "filterLikes", "2");
            holder.toggle.setTextColor(holder.adapter.context.getColor(R.color.black));
            likesListener = holder.adapter.clickListener;
            i = 2;
        } else {
            PrefHelper.remove(holder.adapter.prefs, "filterLikes");
            holder.toggle.setTextColor(holder.adapter.context.getColor(R.color.lightgray));
            likesListener = holder.adapter.clickListener;
        }
        likesListener.onOptionClicked(i);
        // reloadLikesVC is set to 2 after the listener call, whichever way the switch moved.
        PrefHelper.putString(holder.adapter.prefs, "reloadLikesVC", "2");
    }
}
