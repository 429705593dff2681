/*
 * Redraws one row of the invite list, picked by the string stored under whichMessageInt in the
 * holder's values map: "0", "1" and "2" refresh positions 10, 11 and 12.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class AdapterNotifyRunnable implements Runnable {

    public final InviteAdapter holder;

    @Override
    public void run() {
        // Values are compared as strings, so any other value or a missing entry changes nothing;
        // requireNonNull throws if no adapter is attached when the runnable runs.
        if (Objects.equals(holder.values.get("whichMessageInt"), "0")) {
            RecyclerView.Adapter adapter = Objects.requireNonNull(holder.recyclerView.getAdapter());
            adapter.notifyItemChanged(10);
        }
        else if (Objects.equals(holder.values.get("whichMessageInt"), "1")) {
            RecyclerView.Adapter adapter = Objects.requireNonNull(holder.recyclerView.getAdapter());
            adapter.notifyItemChanged(11);
        }
        else if (Objects.equals(holder.values.get("whichMessageInt"), "2")) {
            RecyclerView.Adapter adapter = Objects.requireNonNull(holder.recyclerView.getAdapter());
            adapter.notifyItemChanged(12);
        }
    }

    public AdapterNotifyRunnable(InviteAdapter holder) {
        super();
        this.holder = holder;
    }
}
