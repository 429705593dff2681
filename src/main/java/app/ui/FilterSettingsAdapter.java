/*
 * Builds a settings list of headers, switches and footers whose layout depends on the stored
 * "anfrageFilter" preference. When it is "2", an extra tappable row sits at position 2 and every
 * later row shifts down by one; otherwise the sections follow in plain groups of three.
 * getItemViewType, getItemCount and onBindViewHolder each read SharedPreferences on every call, so
 * the list must be refreshed after a preference changes for counts and types to match. Switch rows
 * report changes to PrivacyToggleListener, and the extra row opens Profile through
 * SettingsSwitch's click listener.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.Profile;
import com.ixvebex.app.R;
import com.ixvebex.app.SettingsSwitch;

/**
 * RecyclerView Adapter for the switch settings menu
 */
public class FilterSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public LayoutInflater inflater;
    /**
     * Indexed by position in the longer layout ("anfrageFilter" is "2"); headers and footers in
     * the shorter layout read altLabels instead, indexed by position in that layout.
     */
    public String[] labels;
    public String[] altLabels;
    /**
     * Keys read are "anfrageFilter", "verifyAllowed", "sichtbarUmgebung", "sichtbarRandom" and
     * "hochwertigeChats", each as a string defaulting to "0".
     */
    public SharedPreferences prefs;
    public ClickCallback clickCallback;
    /**
     * Set when the adapter is attached to a RecyclerView and null before that.
     */
    public RecyclerView recyclerView;
    public Activity activity;

    public FilterSettingsAdapter(Context context, SharedPreferences prefs, Activity activity, String[] labels,
                String[] altLabels, ClickCallback clickCallback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.prefs = prefs;
        this.labels = labels;
        this.clickCallback = clickCallback;
        this.altLabels = altLabels;
        this.activity = activity;

    }

    @Override
    public int getItemViewType(int position) {
        // Longer layout: 0 header, 1 switch, 2 settings row, 3 footer, then header, switch and
        // footer at 4 to 6, 7 to 9 and 10 to 12.
        if (prefs.getString("anfrageFilter", "0").equals("2")) {
            if (position == 0 || position == 4 || position == 7 || position == 10) {
                return 1;
            } else if (position == 3 || position == 6 || position == 9 || position == 12) {
                return 2;
            } else if (position == 2) {
                return 4;
            } else {
                return 3;
            }
        } else {
            // Shorter layout: header, switch and footer at 0 to 2, 3 to 5, 6 to 8 and 9 to 11.
            if (position == 0 || position == 3 || position == 6 || position == 9) {
                return 1;
            } else if (position == 2 || position == 5 || position == 8 || position == 11) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The last section (header, switch, footer) is dropped unless "verifyAllowed" is "4", and
        // the shorter layout loses one more row. With 13 labels, "anfrageFilter" "2" and
        // "verifyAllowed" "4" give 13 rows, while "0" and "0" give 13 - 1 - 3 = 9, ending after
        // the footer at 8.
        int diff = 0;
        String oneSection = prefs.getString("verifyAllowed", "0");
        if (!oneSection.equals("4")) {
            diff = 3;
        }
        if (prefs.getString("anfrageFilter", "0").equals("2")) {
            return labels.length - diff;
        } else return labels.length - 1 - diff;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types: 1 header, 2 footer, 4 the tappable settings row, and anything else (3) a
        // switch row.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.row_header, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.row_footer, parent, false);
            return new FooterHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.row_main, parent, false);
            return new SettingRowHolder(view);
        } else {
            View view = inflater.inflate(R.layout.row_switch_settings, parent, false);
            return new SwitchHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 1) {
            HeaderHolder holder1 = (HeaderHolder) holder;
            // Header text comes from labels in the longer layout and from altLabels in the shorter
            // one, because the same section sits at different positions in each.
            if (prefs.getString("anfrageFilter", "0").equals("2")) {
                holder1.title.setText(labels[position]);
            } else {
                String name = altLabels[position];
                holder1.title.setText(name);
            }
            // Headers hide the top spacer and show the long separator; footers do the reverse
            // further down.
            holder1.headerTop.setVisibility(View.GONE);
            holder1.longSeparator.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            FooterHolder holder1 = (FooterHolder) holder;
            String name = labels[position];
            // Each pair holds one section's footer position in both layouts, for example 2 in the
            // shorter and 3 in the longer one.
            if (position == 2 || position == 3) {
                // While "anfrageFilter" is "0" this footer shows altLabels[position], and any
                // other value shows the fixed SICHTBARKEIT_FILTER_TEXT2 text. In the longer layout
                // the value is "2", so the footer at 3 always shows the fixed text.
                if (prefs.getString("anfrageFilter", "0").equals("0")) {
                    if (prefs.getString("anfrageFilter", "0").equals("2")) {
                        holder1.title.setText(name);
                    } else {
                        name = altLabels[position];
                        holder1.title.setText(name);
                    }
                } else {
                    holder1.title.setText(context.getString(R.string.SICHTBARKEIT_FILTER_TEXT2));
                }
            } else if (position == 5 || position == 6) {
                // The remaining sections follow the same pattern: their label while the section's
                // preference is "0", and a fixed text for any other value.
                if (prefs.getString("sichtbarUmgebung", "0").equals("0")) {
                    if (prefs.getString("anfrageFilter", "0").equals("2")) {
                        holder1.title.setText(name);
                    } else {
                        name = altLabels[position];
                        holder1.title.setText(name);
                    }
                } else {
                    holder1.title.setText(context.getString(R.string.SICHTBARKEIT_AUF_UMBEGUNGSLISTE_TEXT2));
                }
            } else if (position == 8 || position == 9) {
                if (prefs.getString("sichtbarRandom", "0").equals("0")) {
                    if (prefs.getString("anfrageFilter", "0").equals("2")) {
                        holder1.title.setText(name);
                    } else {
                        name = altLabels[position];
                        holder1.title.setText(name);
                    }
                } else {
                    holder1.title.setText(context.getString(R.string.SICHTBARKEIT_RANDOM_TEXT2));
                }
            } else if (position == 11 || position == 12) {
                if (prefs.getString("hochwertigeChats", "0").equals("0")) {
                    if (prefs.getString("anfrageFilter", "0").equals("2")) {
                        holder1.title.setText(name);
                    } else {
                        name = altLabels[position];
                        holder1.title.setText(name);
                    }
                } else {
                    holder1.title.setText(context.getString(R.string.HOCHWERTIGE_CHATS_TEXT, context.getString(R.string.FEATURE_AKTIVIERT)));
                }
            } else {
                return;
            }
            holder1.headerTop.setVisibility(View.VISIBLE);
            holder1.longSeparator.setVisibility(View.GONE);
        } else if (type == 3) {
            SwitchHolder holder1 = (SwitchHolder) holder;
            // Any switch position not matched below falls back to "hochwertigeChats": that is 10
            // in the shorter layout and 11 in the longer one. Pairs such as 4 and 5 are the same
            // switch in the two layouts.
            String prefText = "hochwertigeChats";
            if (position == 1) {
                holder1.toggle.setText(labels[position]);
                prefText = "anfrageFilter";
            } else if (position == 4 || position == 5) {
                prefText = "sichtbarUmgebung";
                holder1.toggle.setText(context.getString(R.string.UMGEBUNGSLISTE_));
            } else if (position == 7 || position == 8) {
                prefText = "sichtbarRandom";
                holder1.toggle.setText(context.getString(R.string.ZUFAELLIGER_CHAT));
            } else {
                holder1.toggle.setText(context.getString(R.string.HOCHWERTIGE_CHATS));
            }
            // These switches count as on only when their value is "2". The visibility switches
            // below count as on unless their value is "2" (hidden), as PrivacyToggleListener stores.
            if (position == 1 || position == 10 || position == 11) {
                // The separator under the filter switch shows only when the settings row follows
                // it, that is, when "anfrageFilter" is "2".
                if (position == 1) {
                    if (prefs.getString("anfrageFilter", "0").equals("2")) {
                        holder1.separator.setVisibility(View.VISIBLE);
                    } else {
                        holder1.separator.setVisibility(View.GONE);
                    }
                }
                // setChecked also fires the PrivacyToggleListener attached in SwitchHolder
                // whenever it changes the switch state. The text turns black when the switch is on
                // and light gray when it is off.
                if (prefs.getString(prefText, "0")
                        .equals("2")) {
                    holder1.toggle.setChecked(true);
                    holder1.toggle.setTextColor(context.getColor(R.color.black));
                } else {
                    holder1.toggle.setChecked(false);
                    holder1.toggle.setTextColor(context.getColor(R.color.lightgray));
                }
            } else {
                holder1.separator.setVisibility(View.GONE);
                // The logic is inverted here: "2" shows the switch off, and any other value,
                // including the default "0", shows it on.
                if (prefs.getString(prefText, "0")
                        .equals("2")) {
                    holder1.toggle.setChecked(false);
                    holder1.toggle.setTextColor(context.getColor(R.color.lightgray));

                } else {
                    holder1.toggle.setChecked(true);
                    holder1.toggle.setTextColor(context.getColor(R.color.black));
                }
            }
        } else if (type == 4) {
            SettingRowHolder holder1 = (SettingRowHolder) holder;
            // Only the longer layout reaches this branch, at position 2, so the row shows
            // labels[2] with both separators hidden.
            holder1.title.setText(labels[position]);
            holder1.longSeparator.setVisibility(View.GONE);
            holder1.shortSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View headerTop;
        public View longSeparator;

        public HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.headerTitle);
            headerTop = itemView.findViewById(R.id.headerTop);
            longSeparator = itemView.findViewById(R.id.longSeparator);
        }
    }

    /**
     * Finds the same view ids as HeaderHolder, so footers are bound like headers but with the
     * opposite visibility.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        public static final int DEFAULT_INDEX = 0;

        public TextView title;
        public View headerTop;
        public View longSeparator;

        public FooterHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.headerTitle);
            headerTop = itemView.findViewById(R.id.headerTop);
            longSeparator = itemView.findViewById(R.id.longSeparator);
        }
    }

    public class SwitchHolder extends RecyclerView.ViewHolder {
        public final FilterSettingsAdapter adapter = FilterSettingsAdapter.this;
        public SwitchCompat toggle;
        public View separator;

        public SwitchHolder(View itemView) {
            super(itemView);
            separator = itemView.findViewById(R.id.shortSeparator);
            toggle = itemView.findViewById(R.id.switch1);
            // The listener is created before the holder is bound, so it cannot capture a position;
            // it asks getFilterType for the current row instead.
            toggle.setOnCheckedChangeListener(new PrivacyToggleListener(this, FilterSettingsAdapter.this));
        }

        /** The row's position, which tells the listener which setting the switch is. */
        public int getFilterType() {
            // Returns RecyclerView.NO_POSITION (-1) while the holder is unbound or a layout update
            // is pending. The same setting sits at different positions in the two layouts, for
            // example 4 or 5 for "sichtbarUmgebung".
            return getAdapterPosition();
        }
    }

    public class SettingRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public View shortSeparator;
        public View longSeparator;

        public SettingRowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.rowTitle);
            shortSeparator = itemView.findViewById(R.id.shortSeparator);
            longSeparator = itemView.findViewById(R.id.longSeparator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Nothing happens while settingsListener is null. A listener that is set must be a
            // SettingsSwitch.SettingsClickListener, or the cast throws ClassCastException.
            if (settingsListener != null) {
                getAdapterPosition();
                SettingsSwitch.SettingsClickListener listener =
                        (SettingsSwitch.SettingsClickListener) settingsListener;

                // The debounce uses the owning SettingsSwitch's lastClickTime. With a last click
                // at 5000 ms, a tap at 5600 ms is ignored, and a tap at 6000 ms passes because
                // 1000 >= 1000.
                long now = SystemClock.elapsedRealtime();
                SettingsSwitch settingsSwitch = listener.owner;
                // ignore repeated clicks within one second
                if (now - settingsSwitch.lastClickTime >= 1000) {
                    settingsSwitch.lastClickTime = SystemClock.elapsedRealtime();
                    Intent intent = new Intent(listener.owner, Profile.class);
                    intent.putExtra("onlyOneSection", "2");
                    listener.owner.startActivity(intent);
                    listener.owner.overridePendingTransition(R.anim.right_slide_in,
                            R.anim.right_slide_out);
                }
            }
        }
    }

    /**
     * Null until it is assigned from outside, and clicks on the settings row are ignored until
     * then.
     */
    public SettingsListener settingsListener;

    /**
     * Empty interface; the settings row casts it to SettingsSwitch.SettingsClickListener.
     */
    public interface SettingsListener {
    }

    /**
     * Empty interface; the instance given to the constructor is only stored in clickCallback.
     */
    public interface ClickCallback {
    }
}
