/*
 * RecyclerView adapter that turns a flat list of strings into a grouped list, each position
 * showing items.get(position) as its text. Positions 0 and 3 become headers, 2 and 5 become
 * footers, and every other position becomes a clickable row. Headers and footers share
 * HeaderViewHolder but inflate different layouts. Row clicks are reported through the optional
 * rowListener with the adapter position.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.R;

import java.util.ArrayList;

public class ReplayRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public LayoutInflater inflater;

    /**
     * Every entry supplies the text for its own position, so the entries at 0, 2, 3 and 5 are
     * shown as header and footer labels rather than rows.
     */
    public ArrayList<String> items;

    /**
     * Optional; row clicks do nothing while it is null.
     */
    public RowClickListener rowListener;

    private static final int ROW_ITEM = 0;
    private static final int HEADER_ITEM = 1;
    private static final int FOOTER_ITEM = 2;

    public ReplayRowAdapter(Context context, ArrayList<String> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Footers also use HeaderViewHolder, so row_footer must contain the headerTitle,
        // longSeparator and headerTop views that holder looks up, or binding fails.
        if (viewType == HEADER_ITEM) {
            View view = inflater.inflate(R.layout.replay_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == FOOTER_ITEM) {
            View view = inflater.inflate(R.layout.row_footer, parent, false);
            return new HeaderViewHolder(view);
        }

        View view = inflater.inflate(R.layout.row_main, parent, false);
        return new RowViewHolder(view);

    }

    // binds the data to the row and header views
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int _position) {
        // The type is recomputed from the position, so it matches the holder that
        // onCreateViewHolder built for that position.
        int type = getItemViewType(_position);
        if (type == ROW_ITEM) {
            RowViewHolder rowViewHolder = (RowViewHolder) holder;
            rowViewHolder.title.setText(items.get(_position));
            rowViewHolder.title.setTextColor(Color.parseColor("#007aff"));
            // Rows at 1, 4 and the second-to-last position hide both separators (3 and 5 never
            // reach here). Example: with eight items, rows 1, 4 and 6 hide them and row 7 shows
            // only the short one. The long separator is hidden on every row.
            if (_position == items.size() - 2 || _position == 1 || _position == 3 || _position == 4 || _position == 5) {
                rowViewHolder.longSeparator.setVisibility(View.GONE);
                rowViewHolder.shortSeparator.setVisibility(View.GONE);
            } else {
                rowViewHolder.longSeparator.setVisibility(View.GONE);
                rowViewHolder.shortSeparator.setVisibility(View.VISIBLE);
            }
        } else if (type == HEADER_ITEM || type == FOOTER_ITEM) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.title.setText(items.get(_position));
            // Only the headers at 0 and 3 show the separator, and the footers at 2 and 5 hide it;
            // the header at 3 also hides its top view, while every other header or footer shows
            // it.
            if (_position == 0 || _position == 3) {
                headerViewHolder.separator.setVisibility(View.VISIBLE);
            } else {
                headerViewHolder.separator.setVisibility(View.GONE);
            }
            if (_position == 3) {
              headerViewHolder.top.setVisibility(View.GONE);
            } else {
                headerViewHolder.top.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Fixed positions decide the type, whatever the item text; changing the grouping means editing
     * these checks and the separator rules in onBindViewHolder together.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == 3) {
            return HEADER_ITEM;
        }
        if (position == 2 || position == 5) {
            return FOOTER_ITEM;
        }
        return ROW_ITEM;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public View shortSeparator;
        public View longSeparator;

        public RowViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.rowTitle);
            shortSeparator = itemView.findViewById(R.id.shortSeparator);
            longSeparator = itemView.findViewById(R.id.longSeparator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) during a layout update,
            // and that value is passed on unchanged.
            if (rowListener != null) rowListener.onItemClick(view, getAdapterPosition());
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View separator;
        public View top;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.headerTitle);
            // The header's separator uses the same id, longSeparator, as a row's long separator.
            separator = itemView.findViewById(R.id.longSeparator);
            top = itemView.findViewById(R.id.headerTop);
        }
    }

    public interface RowClickListener {
        void onItemClick(View view, int position);
    }
}
