/*
 * Builds the likes sort and filter settings list from a fixed label array and SharedPreferences.
 * Positions are fixed. Rows 0 and 5 are headers, 1 to 4 are the sort choices tied to "sortLikes",
 * and 6 is a switch tied to "filterLikes". Row 7 is a profile row only while "filterLikes" is "2"
 * and a footer otherwise. getItemCount, getItemViewType and onBindViewHolder read the same prefs,
 * so a change to "filterLikes" also changes the row count and the type at position 7. Row clicks
 * go to SortOptionClickListener, FilterLikesCheckListener and the likesListener handler.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.FilterLikes;
import com.ixvebex.app.Profile;
import com.ixvebex.app.R;

public class LikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public LayoutInflater inflater;
    /**
     * Needs at least 9 entries, because rows use labels[position] and the footer always shows
     * labels[8].
     */
    public String[] labels;
    public SharedPreferences prefs;
    public final Context context;
    public LikesListener clickListener;
    /**
     * The constructor leaves this null, and while it is null, profile row clicks do nothing.
     */
    public LikesClickListener likesListener;
    /**
     * Captured in onAttachedToRecyclerView and null until the adapter is attached.
     */
    public RecyclerView recyclerView;

    public interface LikesListener {
        void onOptionClicked(int pos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The dispatch mirrors getItemViewType: 1 header, 2 footer, 3 sort choice, 4 filter
        // switch, 5 profile row.
        int type = getItemViewType(i);
        if (type == 1) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.title.setText(labels[i]);
            // Both headers, at positions 0 and 5, hide the top spacer and show the long separator.
            headerHolder.headerTop.setVisibility(View.GONE);
            headerHolder.longSeparator.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            FooterHolder footerHolder = (FooterHolder) holder;
            // The footer text is always labels[8], whether the footer sits at position 7 or 8.
            footerHolder.title.setText(labels[8]);
            footerHolder.longSeparator.setVisibility(View.GONE);
        } else if (type == 3) {
            SettingsButtonHolder holder1 = (SettingsButtonHolder) holder;
            holder1.title.setText(labels[i]);
            // Je nach gespeicherter Sortierung wird das Häkchen der passenden Zeile gesetzt
            if (i == 1) {
                // A missing pref defaults to "datum1", so row 1 is checked when nothing was
                // chosen. Each row compares against its own value, so one row is checked for each
                // of the four known values and none for any other stored value.
                if (!prefs.getString("sortLikes", "datum1").equals("datum1")) {
                    holder1.checkIcon.setImageResource(R.drawable.ic_check_off_25dp);
                } else {
                    holder1.checkIcon.setImageResource(R.drawable.ic_check_on_25dp);
                }
            } else if (i == 2) {
                if (!prefs.getString("sortLikes", "datum1").equals("datum2")) {
                    holder1.checkIcon.setImageResource(R.drawable.ic_check_off_25dp);
                } else {
                    holder1.checkIcon.setImageResource(R.drawable.ic_check_on_25dp);
                }
            } else if (i == 3) {
                if (!prefs.getString("sortLikes", "datum1").equals("gemeinsamkeiten1")) {
                    holder1.checkIcon.setImageResource(R.drawable.ic_check_off_25dp);
                } else {
                    holder1.checkIcon.setImageResource(R.drawable.ic_check_on_25dp);
                }
            } else if (i == 4) {
                if (!prefs.getString("sortLikes", "datum1").equals("gemeinsamkeiten2")) {
                    holder1.checkIcon.setImageResource(R.drawable.ic_check_off_25dp);
                } else {
                    holder1.checkIcon.setImageResource(R.drawable.ic_check_on_25dp);
                }
            }
            // Row 4 closes the sort group with a full-width separator, and rows 1 to 3 use the
            // short one.
            if (i == 4) {
                holder1.longSeparator.setVisibility(View.VISIBLE);
                holder1.shortSeparator.setVisibility(View.GONE);
            } else {
                holder1.longSeparator.setVisibility(View.GONE);
                holder1.shortSeparator.setVisibility(View.VISIBLE);
            }
        } else if (type == 4) {
            SwitchRowHolder holder1 = (SwitchRowHolder) holder;
            holder1.toggle.setText(labels[i]);
            // The switch is on only when "filterLikes" equals "2"; the text is black when it is on
            // and lightgray when it is off.
            if (prefs.getString("filterLikes", "0").equals("2")) {
                holder1.toggle.setChecked(true);
                holder1.toggle.setTextColor(context.getColor(R.color.black));
            } else {
                holder1.toggle.setChecked(false);
                holder1.toggle.setTextColor(context.getColor(R.color.lightgray));
            }
        } else if (type == 5) {
            ProfileRowHolder profileRowHolder = (ProfileRowHolder) holder;
            profileRowHolder.title.setText(labels[i]);
            profileRowHolder.longSeparator.setVisibility(View.GONE);
            profileRowHolder.shortSeparator.setVisibility(View.GONE);
        }
    }

    public LikesAdapter(Context context, SharedPreferences prefs, String[] labels, LikesListener likesListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.prefs = prefs;
        this.labels = labels;
        this.clickListener = likesListener;
    }

    @Override
    public int getItemCount() {
        // Ohne aktivierten Filter wird der letzte Eintrag nicht angezeigt
        if (prefs.getString("filterLikes", "0").equals("2")) {
            // Example with 9 labels: filter on gives 9 rows, with position 7 the profile row and 8
            // the footer. Filter off gives 8 rows, with position 7 a footer showing labels[8], so
            // labels[7] is not shown.
            return labels.length;
        } else {
            return labels.length - 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // These type codes must match onCreateViewHolder and onBindViewHolder. Positions beyond 7
        // also fall through to the footer.
        if (position >= 1 && position <= 4) {
            return 3;
        } else if (position == 0 || position == 5) {
            return 1;
        } else if (position == 6) {
            return 4;
        } else if (position == 7 && prefs.getString("filterLikes", "0").equals("2")) {
            return 5;
        } else {
            return 2;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 4, and any unknown type, falls to the switch layout in the final branch.
        if (viewType == 1) {
            View view = this.inflater.inflate(R.layout.row_header, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == 2) {
            View view = this.inflater.inflate(R.layout.row_footer, parent, false);
            return new FooterHolder(view);
        } else if (viewType == 3) {
            View view = this.inflater.inflate(R.layout.row_settings_button, parent, false);
            return new SettingsButtonHolder(view);
        } else if (viewType == 5) {
            View view = this.inflater.inflate(R.layout.row_main, parent, false);
            return new ProfileRowHolder(view);
        } else {
            View view = this.inflater.inflate(R.layout.row_switch_settings, parent, false);
            return new SwitchRowHolder(view);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        // Views in dieser Variablen cachen, damit man diese nicht immer neu erstellen muss bzw. die findViewById nach den Views ausführen muss
        public TextView title;
        public View headerTop;
        public View longSeparator;

        public HeaderHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.headerTitle);
            this.headerTop = view.findViewById(R.id.headerTop);
            this.longSeparator = view.findViewById(R.id.longSeparator);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {

        // Views in dieser Variablen cachen, damit man diese nicht immer neu erstellen muss bzw. die findViewById nach den Views ausführen muss
        public TextView title;
        public View longSeparator;

        public FooterHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.headerTitle);
            this.longSeparator = view.findViewById(R.id.longSeparator);
        }
    }

    /**
     * Profile row shown at position 7 while the likes filter is on; the whole row view is
     * clickable.
     */
    public class ProfileRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Views in dieser Variablen cachen, damit man diese nicht immer neu erstellen muss bzw. die findViewById nach den Views ausführen muss
        public TextView title;
        public View shortSeparator, longSeparator;

        public ProfileRowHolder(View view) {
            super(view);
            // The top short separator is turned on once here and is not touched on bind, unlike
            // the bottom separators that onBindViewHolder hides.
            view.findViewById(R.id.shortSeparatorTop).setVisibility(View.VISIBLE);
            this.title = view.findViewById(R.id.rowTitle);
            this.shortSeparator = view.findViewById(R.id.shortSeparator);
            this.longSeparator = view.findViewById(R.id.longSeparator);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener must be a FilterLikes.LikesClickHandler, whose owner activity provides
            // the prefs and starts Profile.
            LikesClickListener listener = LikesAdapter.this.likesListener;
            if (listener != null) {
                getAdapterPosition();
                FilterLikes.LikesClickHandler handler = (FilterLikes.LikesClickHandler) listener;
                handler.owner.prefs.edit().putString("reloadLikesVC", "2").apply();
                Intent intent = new Intent(handler.owner, Profile.class);
                intent.putExtra("onlyOneSection", "2");
                handler.owner.startActivity(intent);
                handler.owner.overridePendingTransition(R.anim.right_slide_in,
                        R.anim.right_slide_out);
            }
        }
    }

    /**
     * Sort choice row; clicks go to a SortOptionClickListener that receives this holder and the
     * adapter.
     */
    public class SettingsButtonHolder extends RecyclerView.ViewHolder {

        // Views in dieser Variablen cachen, damit man diese nicht immer neu erstellen muss bzw. die findViewById nach den Views ausführen muss
        public TextView title;
        // sortOrder entspricht der beim Erstellen gespeicherten Sortierung (1-4)
        public int sortOrder;
        public final LikesAdapter adapter = LikesAdapter.this;
        public ImageView checkIcon;
        public View shortSeparator, longSeparator;

        public SettingsButtonHolder(View view) {
            super(view);
            this.shortSeparator = view.findViewById(R.id.shortSeparator);
            this.longSeparator = view.findViewById(R.id.longSeparator);
            this.title = view.findViewById(R.id.textViewSettings1);
            this.checkIcon = view.findViewById(R.id.checkImg1);
            // Mapping: "datum2" gives 2, "gemeinsamkeiten1" 3, "gemeinsamkeiten2" 4, and any other
            // value, including the default "datum1", gives 1. A recycled holder keeps this value
            // across rebinds, so it can differ from the current pref.
            if (!LikesAdapter.this.prefs.getString("sortLikes", "datum1").equals("datum2") &&
                    !LikesAdapter.this.prefs.getString("sortLikes", "datum1").equals("gemeinsamkeiten1") &&
                    !LikesAdapter.this.prefs.getString("sortLikes", "datum1").equals("gemeinsamkeiten2")) {
                this.sortOrder = 1;
            } else if (LikesAdapter.this.prefs.getString("sortLikes", "datum1").equals("datum2")) {
                this.sortOrder = 2;
            } else if (LikesAdapter.this.prefs.getString("sortLikes", "datum1").equals("gemeinsamkeiten1")) {
                this.sortOrder = 3;
            } else if (LikesAdapter.this.prefs.getString("sortLikes", "datum1").equals("gemeinsamkeiten2")) {
                this.sortOrder = 4;
            }
            view.setOnClickListener(new SortOptionClickListener(this, LikesAdapter.this));
        }
    }

    /**
     * Filter switch row. The listener is attached here, before any bind, so setChecked in
     * onBindViewHolder also fires it whenever the bound state differs from the switch's current
     * state.
     */
    public class SwitchRowHolder extends RecyclerView.ViewHolder {

        public SwitchCompat toggle;
        public final LikesAdapter adapter = LikesAdapter.this;

        public SwitchRowHolder(View view) {
            super(view);
            this.toggle = view.findViewById(R.id.switch1);
            this.toggle.setOnCheckedChangeListener(new FilterLikesCheckListener(this, LikesAdapter.this));
        }
    }

    /**
     * Empty type; profile row clicks cast it to FilterLikes.LikesClickHandler.
     */
    public interface LikesClickListener {
    }
}
