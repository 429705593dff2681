/*
 * Drives the list on the distance-unit settings screen. Each position is its own view type: 0 is a
 * header text row, 1 is the three-button segment row, and any later position is a footer text row,
 * with texts taken from items by position. When the segment row is bound, it reads the unit stored
 * under prefKey to decide which button is highlighted, and its buttons write the new unit back.
 * The km button is handled inline; mi and text go through separate listeners that share the row's
 * MainScreen helper.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.R;

import app.util.PrefHelper;

/**
 * List of the distance unit screen (SettingsSeg): header, the km / mi / text segment stored under
 * prefKey, and the footer text.
 */
public class DistanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final SharedPreferences prefs;
    public final String[] items;
    public final String prefKey;
    public final LayoutInflater inflater;

    public DistanceAdapter(Context context, SharedPreferences prefs, String[] items, String prefKey) {
        this.context = context;
        this.prefs = prefs;
        this.items = items;
        this.prefKey = prefKey;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own holder kind.
        // onCreateViewHolder relies on this: 0 is the header, 1 the segment row, and anything else
        // the footer.
        return position;
    }

    @Override
    public int getItemCount() {
        // items needs an entry for every row, including index 1 for the segment row, whose text is
        // never shown.
        return items.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new SegmentHolder(inflater.inflate(R.layout.row_seg, parent, false));
        }
        // The header and the footer share TextHolder, so both layouts must contain headerTitle,
        // headerTop and longSeparator; the holder and the bind code use all three without null
        // checks.
        return new TextHolder(inflater.inflate(viewType == 0 ? R.layout.row_header : R.layout.row_footer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SegmentHolder) {
            SegmentHolder seg = (SegmentHolder) holder;
            // A missing value, or any value other than mi or text, is treated as km, the same as
            // the default.
            String unit = prefs.getString(prefKey, "km");
            if (unit.equals("mi")) {
                seg.helper.styleSegmentsSecond(context, seg.kmButton, seg.miButton, seg.textButton);
            } else if (unit.equals("text")) {
                seg.helper.styleSegmentsThird(context, seg.kmButton, seg.miButton, seg.textButton);
            } else {
                seg.helper.styleSegmentsFirst(context, seg.kmButton, seg.miButton, seg.textButton);
            }
        } else {
            TextHolder text = (TextHolder) holder;
            text.title.setText(items[position]);
            // The header (position 0) hides the top spacer and shows the long separator; the
            // footer does the reverse.
            text.headerTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            text.longSeparator.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public class TextHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View headerTop, longSeparator;

        public TextHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.headerTitle);
            headerTop = itemView.findViewById(R.id.headerTop);
            longSeparator = itemView.findViewById(R.id.longSeparator);
        }
    }

    public class SegmentHolder extends RecyclerView.ViewHolder {
        public final DistanceAdapter adapter = DistanceAdapter.this;
        /**
         * Each segment holder owns one helper, which it also hands to the mi and text listeners,
         * so all three buttons are restyled the same way.
         */
        public final MainScreen helper = new MainScreen();
        public Button kmButton, miButton, textButton;

        public SegmentHolder(View itemView) {
            super(itemView);
            LinearLayout segLayout = itemView.findViewById(R.id.segLayout);
            kmButton = segLayout.findViewById(R.id.segButton1);
            miButton = segLayout.findViewById(R.id.segButton2);
            textButton = segLayout.findViewById(R.id.segButton3);
            // The km and mi labels are fixed strings; only the third label comes from resources.
            kmButton.setText("km");
            miButton.setText("mi");
            textButton.setText(context.getString(R.string.DISTANZ_TEXT));
            kmButton.setOnClickListener(v -> {
                // Saves km and sets both changeDistance and changeDistance2 to "2", then restyles
                // at once so the selection shows without a rebind.
                PrefHelper.putString(prefs, prefKey, "km");
                PrefHelper.putString(prefs, "changeDistance", "2");
                PrefHelper.putString(prefs, "changeDistance2", "2");
                helper.styleSegmentsFirst(context, kmButton, miButton, textButton);
            });
            // The mi and text listeners get this holder, the adapter and the shared helper, so
            // they can write prefs and restyle these same three buttons.
            miButton.setOnClickListener(new DistanceUnitClickListener(this, DistanceAdapter.this, helper));
            textButton.setOnClickListener(new DistanceClickListener(this, DistanceAdapter.this, helper));
        }
    }
}
