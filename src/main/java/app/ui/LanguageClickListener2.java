/*
 * On tap, sets the adapter's "chosenLanguage" value to "en" and restyles the three language
 * segment buttons through MainScreen. It then asks the RecyclerView to rebind position 7 and
 * positions 10 to 12.
 */
package app.ui;

import android.view.View;

public class LanguageClickListener2 implements View.OnClickListener {

    public final InviteAdapter.SegmentHolder holder;
    public final MainScreen helper;
    public LanguageClickListener2(final InviteAdapter.SegmentHolder holder, final InviteAdapter adapter, final MainScreen helper) {
        this.holder = holder;
        this.helper = helper;
    }

    @Override
    public void onClick(final View view) {
        holder.adapter.values.put("chosenLanguage", "en");
        helper.styleSegmentsSecond(holder.adapter.context, holder.deutschButton, holder.englishButton, holder.frenchButton);
        // Posting runs the notify calls on a later turn of the UI thread's message queue rather
        // than during the click dispatch.
        holder.adapter.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                holder.adapter.recyclerView.getAdapter().notifyItemChanged(7);
                holder.adapter.recyclerView.getAdapter().notifyItemRangeChanged(10, 3);
            }
        });
    }
}
