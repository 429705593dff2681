package app.ui;

import android.view.View;

public class FeedItemClickListener2 implements View.OnClickListener {
    public final FeedAdapter.FeedViewHolder holder;

    @Override public void onClick(View v) {
        // passes the clicked adapter position on to the adapter's callback
        int position = holder.f();
        // holder.adapter and its callback must be set when the click arrives, or this throws.
        holder.adapter.callback.onHeartClicked(position);
    }

    public FeedItemClickListener2(FeedAdapter.FeedViewHolder holder, FeedAdapter adapter) {
        this.holder = holder;
    }
}
