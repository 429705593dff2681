/*
 * Lists licence titles in a RecyclerView and opens a detail screen for the tapped title. Each row
 * shows one entry of titles, and the last row gets a full-width separator in place of the short
 * one. Row taps go through the listener field, which must be set to a Licences.TitleClickListener;
 * until it is set, taps do nothing.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.Licences;
import com.ixvebex.app.LicencesView;
import com.ixvebex.app.R;

public class LicencesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

public LayoutInflater inflater;
public String[] titles;
public OnRowClickListener listener;

public LicencesAdapter(final Context context, final String[] titles) {
    inflater = LayoutInflater.from(context);
    this.titles = titles;
}

// Set by the hosting activity; row clicks are handled there.
public interface OnRowClickListener {
}

public class HeaderHolder extends RecyclerView.ViewHolder {
    public TextView title;

    HeaderHolder(final View view) {
        super(view);
        title = view.findViewById(R.id.headerTitle);
    }
}

public class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView title;
    public View shortSeparator;
    public View longSeparator;

    RowHolder(final View view) {
        super(view);
        title = view.findViewById(R.id.rowTitle);
        shortSeparator = view.findViewById(R.id.shortSeparator);
        longSeparator = view.findViewById(R.id.longSeparator);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        LicencesAdapter.OnRowClickListener listener = LicencesAdapter.this.listener;
        if (null != listener) {
            // The clicked position indexes the listener's own titles array, which is expected to
            // line up with the adapter's.
            int position = getAdapterPosition();
            Licences.TitleClickListener lAL = (Licences.TitleClickListener) listener;
            long realTime = SystemClock.elapsedRealtime();
            Licences l = lAL.activity;

            // Taps less than 1000 ms after the last accepted one are ignored, so a double tap
            // opens only one screen. The time is saved before the activity starts.
            if (realTime - l.lastBackTime >= 1000) {
                l.lastBackTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(lAL.activity, LicencesView.class);
                String tag = lAL.titles[position];
                intent.putExtra("whichTitle", tag);
                lAL.activity.startActivity(intent);
                lAL.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        }
    }
}

/**
 * Returns 0 for every position, so onCreateViewHolder builds a RowHolder each time, which the cast
 * in onBindViewHolder relies on.
 */
@Override
public int getItemViewType(final int position) {
    return 0;
}

@Override
public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    if (viewType == 1) {
        View view = inflater.inflate(R.layout.row_header, parent, false);
        return new HeaderHolder(view);
    } else {
        View view = inflater.inflate(R.layout.row_main, parent, false);
        return new RowHolder(view);
    }
}

@Override
public int getItemCount() {
    // The count is the length of titles; an empty array shows no rows.
    return titles.length;
}

@Override
public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    RowHolder holder2 = (RowHolder) holder;
    holder2.title.setText(titles[position]);

    // Only the final row shows the long separator, for example position 4 of 5 titles; all other
    // rows show the short one.
    if (position == (titles.length-1)) {
        holder2.longSeparator.setVisibility(View.VISIBLE);
        holder2.shortSeparator.setVisibility(View.GONE);
    } else {
        holder2.longSeparator.setVisibility(View.GONE);
        holder2.shortSeparator.setVisibility(View.VISIBLE);
    }
}
}
