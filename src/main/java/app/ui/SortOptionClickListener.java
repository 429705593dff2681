/*
 * Handles taps on a sort option row in the likes list. It moves the check icon from the previously
 * selected row to the tapped row, stores the choice in the sortLikes preference and sets
 * reloadLikesVC to 2. The holder's sortOrder stores the adapter position of the selected row, so
 * tapping the row that is already selected changes nothing.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.R;

import app.util.PrefHelper;

public class SortOptionClickListener implements View.OnClickListener {
    public final LikesAdapter.SettingsButtonHolder sortHolder;

    public SortOptionClickListener(final LikesAdapter.SettingsButtonHolder sortHolder, LikesAdapter likesAdapter) {
        this.sortHolder = sortHolder;
    }

    @Override
    public void onClick(final View view) {
        if (sortHolder.getAdapterPosition() != sortHolder.sortOrder) {
            // uncheck the previously selected option
            final RecyclerView.ViewHolder holder = sortHolder.adapter.recyclerView.findViewHolderForAdapterPosition(sortHolder.sortOrder);
            if (holder != null) {
                ((ImageView) holder.itemView.findViewById(R.id.checkImg1)).setImageResource(R.drawable.ic_check_off_25dp);
            }
            sortHolder.sortOrder = sortHolder.getAdapterPosition();
            ((ImageView) view.findViewById(R.id.checkImg1)).setImageResource(R.drawable.ic_check_on_25dp);
            // Positions 1 to 4 map to: key removed, datum2, gemeinsamkeiten1 and gemeinsamkeiten2.
            // Any other position writes nothing to sortLikes but still sets the reload flag.
            if (sortHolder.getAdapterPosition() == 1) {
                sortHolder.adapter.prefs.edit().remove("sortLikes").apply();
            }else if (sortHolder.getAdapterPosition() == 2) {
                sortHolder.adapter.prefs.edit().putString("sortLikes", "datum2").apply();
            }else if (sortHolder.getAdapterPosition() == 3) {
                sortHolder.adapter.prefs.edit().putString("sortLikes", "gemeinsamkeiten1").apply();
            }else if (sortHolder.getAdapterPosition() == 4) {
                sortHolder.adapter.prefs.edit().putString("sortLikes", "gemeinsamkeiten2").apply();
            }


            PrefHelper.putString(sortHolder.adapter.prefs, "reloadLikesVC", "2");
        }
    }
}
