/*
 * Redraws positions 10, 11 and 12 of the invite list in one call, a range of three starting at 10;
 * it throws if no adapter is attached.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class AdapterRefreshRunnable implements Runnable {

    public final InviteAdapter holder;

    @Override
    public void run() {
        RecyclerView.Adapter adapter = Objects.requireNonNull(holder.recyclerView.getAdapter());
        adapter.notifyItemRangeChanged(10, 3);
    }

    public AdapterRefreshRunnable(InviteAdapter holder) {
        super();
        this.holder = holder;
    }
}
