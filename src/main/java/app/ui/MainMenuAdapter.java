/*
 * Shows the main menu with one row per label: section headers at fixed positions, a footer as the
 * last row, and a rating row with a count badge at position 10. getItemViewType decides the row
 * kind from the position alone, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder sets the text and separators. The badge count is read from stored JSON on every
 * bind. Taps on plain and badge rows go to the listener field, cast to Me.UserLoader.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.Me;
import com.ixvebex.app.R;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * RecyclerView Adapter for the RecyclerView with the main menu
 */
public class MainMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public LayoutInflater inflater;
    public String[] labels;
    /**
     * Null until it is assigned from outside, and rows ignore taps until then.
     */
    public RowClickListener listener;
    public SharedPreferences prefs;
    public Gson gson;

    public MainMenuAdapter(Context context, SharedPreferences prefs, Gson gson, String[] labels) {
        this.inflater = LayoutInflater.from(context);
        this.labels = labels;
        this.prefs = prefs;
        this.gson = gson;
    }

    @Override
    public int getItemViewType(int position) {
        // Header positions are checked first, so a last label that falls on one of them becomes a
        // header, not the footer. Position 10 becomes the badge row only when it is not the last
        // position.
        if (position == 0 || position == 4 || position == 7 || position == 11 || position == 15 || position == 19 ) {
            return 2;
        } else if (position == labels.length - 1) {
            return 3;
        } else if (position == 10) {
            return 1;
        } else return 0;
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.row_header, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.row_footer, parent, false);
            // The footer is also bound with HeaderHolder, which finds its title and separator by
            // the same ids in row_footer.
            return new HeaderHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.row_main_bewertungen, parent, false);
            return new BadgeHolder(view);
        } else {
            View view = inflater.inflate(R.layout.row_main, parent, false);
            return new RowHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 2 || viewType == 3) {
            HeaderHolder holder1 = (HeaderHolder) holder;
            holder1.title.setText(labels[position]);
            // Hides the separator for the last two positions. With 26 labels, the footer at 25
            // shows none, while the header at 19 keeps its long separator.
            if (position > labels.length - 3) {
                holder1.separator.setVisibility(View.GONE);
            } else {
                holder1.separator.setVisibility(View.VISIBLE);
            }
        } else if (viewType == 1) {
            BadgeHolder holder1 = (BadgeHolder) holder;
            holder1.title.setText(labels[position]);

            // The badge shows the size of the JSON list stored under "newRatingArr". An empty list
            // still shows "0"; the badge hides only when nothing is stored, because Gson returns
            // null for a null string.
            Type type = new StringListToken3(holder1).getType();
            ArrayList array = (ArrayList) gson.fromJson(prefs.getString("newRatingArr", null), type);
            if (array != null) {
                holder1.badge.setVisibility(View.VISIBLE);
                holder1.badge.setText(String.valueOf(array.size()));
            } else {
                holder1.badge.setVisibility(View.GONE);
            }
            holder1.longSeparator.setVisibility(View.GONE);
            holder1.shortSeparator.setVisibility(View.GONE);
        } else {
            RowHolder holder1 = (RowHolder) holder;
            holder1.title.setText(labels[position]);

            // Listed positions get no separator. For example, 3, 6, 14 and 18 sit just above the
            // headers at 4, 7, 15 and 19, and length - 2 sits above the footer. Every other plain
            // row gets the short separator.
            if (position == labels.length - 2 || position == 3 || position == 6
                    || position == 10 || position == 14 || position == 18 || position == 24) {
                holder1.longSeparator.setVisibility(View.GONE);
                holder1.shortSeparator.setVisibility(View.GONE);
            } else {
                holder1.longSeparator.setVisibility(View.GONE);
                holder1.shortSeparator.setVisibility(View.VISIBLE);
            }
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View separator;

        public HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.headerTitle);
            separator = itemView.findViewById(R.id.longSeparator);
        }
    }

    public class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public View shortSeparator;
        public View longSeparator;

        public RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.rowTitle);
            shortSeparator = itemView.findViewById(R.id.shortSeparator);
            longSeparator = itemView.findViewById(R.id.longSeparator);
            itemView.setOnClickListener(this);
        }

        /**
         * A click does nothing while listener is null. The listener is cast to
         * Me.UserLoader, so any other RowClickListener throws ClassCastException here.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // This can be RecyclerView.NO_POSITION (-1) if the tap arrives while the adapter
                // is updating; the value is passed on unchanged.
                int position = getAdapterPosition();
                ((Me.UserLoader) listener).onRowClick(v, position);
            }
        }
    }

    public class BadgeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView badge;
        public View shortSeparator;
        public View longSeparator;

        public BadgeHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.rowTitle);
            badge = itemView.findViewById(R.id.badge);
            shortSeparator = itemView.findViewById(R.id.shortSeparator);
            longSeparator = itemView.findViewById(R.id.longSeparator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same handling as in RowHolder: the badge row passes its position to the listener
            // cast to Me.UserLoader, so both row kinds share one callback.
            if (listener != null) {
                int position = getAdapterPosition();
                ((Me.UserLoader) listener).onRowClick(v, position);
            }
        }
    }

    /**
     * Empty marker type; the click handlers cast it to Me.UserLoader.
     */
    public interface RowClickListener {
    }
}
