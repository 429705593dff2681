/*
 * Handles the French language segment. It stores "fr" under "chosenLanguage" in the adapter's
 * values and restyles the three language buttons through MainScreen. It then schedules a refresh
 * of row 7 and rows 10 to 12.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LanguageClickListener3 implements View.OnClickListener {

    public final InviteAdapter.SegmentHolder holder;
    public final MainScreen helper;

    @Override
    public void onClick(View v) {
        holder.adapter.values.put("chosenLanguage", "fr");
        helper.styleSegmentsThird(holder.adapter.context, holder.deutschButton, holder.englishButton, holder.frenchButton);
        // Posting to the RecyclerView defers the change notifications until this click handling
        // returns, outside any layout pass in progress.
        holder.adapter.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Betroffene Zeilen neu zeichnen.
                RecyclerView recyclerView = holder.adapter.recyclerView;
                recyclerView.getAdapter().notifyItemChanged(7);
                // A start of 10 with a count of 3 covers positions 10, 11 and 12.
                recyclerView.getAdapter().notifyItemRangeChanged(10, 3);

            }
        });
    }

    public LanguageClickListener3(InviteAdapter.SegmentHolder holder, InviteAdapter adapter, MainScreen helper) {
        this.holder = holder;
        this.helper = helper;
    }
}
