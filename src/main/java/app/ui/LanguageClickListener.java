/*
 * Handles a tap on the German segment of an InviteAdapter row. It stores "de" under
 * "chosenLanguage", restyles the three language buttons and refreshes rows 7 and 10 to 12.
 */
package app.ui;

import android.view.View;

public class LanguageClickListener implements View.OnClickListener {
    public final InviteAdapter.SegmentHolder holder;
    public final MainScreen mainScreen;

    public LanguageClickListener(InviteAdapter.SegmentHolder segmentHolder, InviteAdapter inviteAdapter, MainScreen screen) {
        holder = segmentHolder;
        mainScreen = screen;
    }

    @Override
    public void onClick(View view) {
        holder.adapter.values.put("chosenLanguage", "de");
        mainScreen.styleSegmentsFirst(holder.adapter.context, holder.deutschButton, holder.englishButton, holder.frenchButton);
        // Posted so the refresh runs after the current click handling finishes, not during it.
        holder.adapter.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                holder.adapter.recyclerView.getAdapter().notifyItemChanged(7);
                holder.adapter.recyclerView.getAdapter().notifyItemRangeChanged(10, 3);
            }
        });
    }
}
