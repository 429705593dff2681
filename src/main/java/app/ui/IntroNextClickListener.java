/*
 * Handles a choice button in the intro list by reporting the choice to the owner's callback and
 * saving the chosen item under the owner's prefKey.
 */
package app.ui;

import android.view.View;

import com.ixvebex.app.StartIntro2;

public class IntroNextClickListener implements View.OnClickListener {
    public final IntroAdapter.ButtonViewHolder holder;

    public IntroNextClickListener(IntroAdapter.ButtonViewHolder holder, IntroAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Adapter positions are one ahead of item indexes, so position 3 selects items.get(2).
        int adapterPos = holder.getAdapterPosition()-1;
        ((StartIntro2.IntroListener)holder.owner.callback).onOptionSelected(v, adapterPos);

        holder.owner.prefs.edit().putString(holder.owner.prefKey, holder.owner.items.get(adapterPos)).apply();
    }
}
