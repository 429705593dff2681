/*
 * Builds the search-filter list as a RecyclerView with five row kinds: section headers, footers, a
 * three-button gender segment, an age range slider and plain title/value rows. Position alone
 * fixes the kind, and getItemViewType, onCreateViewHolder and onBindViewHolder rely on the same
 * type numbers 0 to 4. Row text comes from titles and searchCriteria, while gender and age come
 * from SharedPreferences. Taps on plain rows go through rowListener, which must be a
 * Profile.RowClickHandler, and open Settings or CriteriaSelect.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.ixvebex.app.CriteriaSelect;
import com.ixvebex.app.Profile;
import com.ixvebex.app.R;
import com.ixvebex.app.Settings;

import java.util.HashMap;

public class SearchFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read at bind time for searchGender, lowerAge and upperAge, and reached by the click
     * listeners through the adapter.
     */
    public final SharedPreferences preferences;

    /**
     * Indexed by adapter position; each position bound as a header, plain row or slider must be a
     * valid index, and its length also places the last footer and the last hidden short separator.
     */
    public String[] titles;
    /**
     * Null makes row taps do nothing; when set, it is cast to Profile.RowClickHandler on each
     * click.
     */
    public RowClickListener rowListener;
    /**
     * Supplies the value text for rows 3 and 6 to 10.
     */
    public ChatItem searchCriteria;
    /**
     * SearchGenderClickListener reads visibleBigView here and ignores clicks while it is "2".
     */
    public HashMap<String, String> settingsMap;
    /**
     * "2" limits the list to the first five positions and any other value shows twelve; it must
     * not be null.
     */
    public String mode;
    public int selectedIndex = 0;

    public final Context context;

    public LayoutInflater inflater;

    public SearchFilterAdapter(Context context, SharedPreferences pref, String[] titles, ChatItem searchCrit, HashMap<String, String> settings, String mode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.preferences = pref;
        this.titles = titles;
        this.searchCriteria = searchCrit;
        this.settingsMap = settings;
        this.mode = mode;
    }


    @Override
    public int getItemCount() {
        // With mode "2" only positions 0 to 4 appear: header, gender segment, age slider,
        // languages row and footer.
        if (mode.equals("2"))
            return 5;
        else
            return 12;
    }

    /**
     * Types are 1 header, 2 footer, 3 gender segment, 4 age slider and 0 plain row.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;

        // The fixed positions 0, 1, 2 and 5 return before the footer test, so they keep their type
        // even if one is the last titles index.
        if (position == 0 || position == 5)
            return 1;

        if (position == 1)
            return 3;

        if (position == 2)
            return 4;

        // For example, with twelve titles, positions 4 and 11 are footers and 3 and 6 to 10 stay
        // plain rows.
        if (position == 4 || position == titles.length-1)
            type = 2;

        return type;
    }

    /**
     * Plain title/value row whose whole view is its own click target.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public TextView valueText;

        public View shortSeparator, longSeparator;

        public RowViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.rowTitle);
            valueText = (TextView) itemView.findViewById(R.id.rowText);

            shortSeparator = itemView.findViewById(R.id.shortSeparator);
            longSeparator = itemView.findViewById(R.id.longSeparator);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            RowClickListener listener = rowListener;
            if (listener != null) {
                // A position of -1 matches none of the handled rows and returns, after the click
                // time has already been recorded.
                int position = getAdapterPosition();
                // Cast without a check, so any other RowClickListener implementation throws
                // ClassCastException here.
                Profile.RowClickHandler handler = (Profile.RowClickHandler) listener;
                Profile profile = handler.owner;
                // Taps do nothing while the profile's infoState is 2.
                if (profile.infoState != 2) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // ignore repeated taps within one second
                    if (elapsedRealtime - profile.lastClickTime >= 1000L) {
                        profile.lastClickTime = SystemClock.elapsedRealtime();
                        // Position 6 opens Settings, positions 3 and 7 to 10 open CriteriaSelect,
                        // and every other position returns before the transition.
                        if (position == 6) {
                            Intent intent = new Intent(profile, Settings.class);
                            profile.startActivity(intent);
                        } else {
                            if (position != 3 && position != 7 && position != 8 && position != 9 && position != 10) {
                                return;
                            }
                            // currentVCDouble comes from the position: 3 gives 10.0, 7 gives 3.0,
                            // 8 gives 4.0, 9 gives 5.0 and 10 gives 6.0.
                            profile.reloadCount = 2;
                            Intent intent = new Intent(profile, CriteriaSelect.class);
                            intent.putExtra("introInt", 2);
                            intent.putExtra("currentVCDouble",
                                    position == 3 ? 10.0 : position == 7 ? 3.0 : position == 8 ? 4.0 : position == 9 ? 5.0 : 6.0);
                            profile.startActivity(intent);
                        }
                        // Runs after either startActivity, so both screens open with the
                        // right-slide animation.
                        profile.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }
                }
            }
        }
    }

    /**
     * Serves both the header and the footer layout, so the footer layout needs the headerTop and
     * longSeparator ids that bindHeader changes.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public View topSeparator;
        public View longSeparator;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.headerTitle);

            topSeparator = itemView.findViewById(R.id.headerTop);
            longSeparator = itemView.findViewById(R.id.longSeparator);
        }

        /**
         * Headers at 0 and 5 get their title, a long separator and no top line; any other
         * position, a footer, shows the top line, hides the long separator and leaves its title
         * text untouched.
         */
        public static void bindHeader(HeaderViewHolder holder, int position) {
            if (position == 0 || position == 5) {
                holder.titleText.setText(holder.outer().titles[position]);
                holder.topSeparator.setVisibility(View.GONE);
                holder.longSeparator.setVisibility(View.VISIBLE);
            }
            else {
                holder.longSeparator.setVisibility(View.GONE);
                holder.topSeparator.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Lets the static bindHeader reach the enclosing adapter's titles through the holder.
         */
        private SearchFilterAdapter outer() {
            return SearchFilterAdapter.this;
        }
    }

    /**
     * Gender segment with buttons for all, men and women, each given its own listener that
     * receives this holder and the adapter.
     */
    public class SegmentViewHolder extends RecyclerView.ViewHolder {
        public final SearchFilterAdapter adapter = SearchFilterAdapter.this;
        public LinearLayout segments;
        public Button allButton;
        public Button maleButton;
        public Button femaleButton;

        /**
         * Each holder gets its own styling helper, which the bind step and the button listeners
         * use to mark the selected button.
         */
        public final MainScreen segmentHelper = new MainScreen();
        public View separator;

        public SegmentViewHolder(View itemView) {
            super(itemView);

            // The three buttons are looked up inside segLayout rather than the whole row.
            segments = (LinearLayout) itemView.findViewById(R.id.segLayout);
            allButton = segments.findViewById(R.id.segButton1);
            maleButton = segments.findViewById(R.id.segButton2);
            femaleButton = segments.findViewById(R.id.segButton3);
            separator = itemView.findViewById(R.id.shortSeparator);

            allButton.setText(context.getString(R.string.ALLE_));
            maleButton.setText(context.getString(R.string.MAENNER_));
            femaleButton.setText(context.getString(R.string.FRAUEN_));

            allButton.setOnClickListener(new SearchGenderClickListener(this, SearchFilterAdapter.this));
            maleButton.setOnClickListener(new SearchClickListener(this, SearchFilterAdapter.this));
            femaleButton.setOnClickListener(new SearchClickListener2(this, SearchFilterAdapter.this));

        }
    }

    /**
     * Age range row; minAge and maxAge start from the lowerAge and upperAge preferences, with
     * defaults 17 and 99, before the constructor body runs.
     */
    public class SliderViewHolder extends RecyclerView.ViewHolder {
        public final SearchFilterAdapter adapter = SearchFilterAdapter.this;
        public CrystalRangeSeekbar rangeSeekBar;
        public TextView rowText;

        public int minAge = preferences.getInt("lowerAge", 17);
        public int maxAge = preferences.getInt("upperAge", 99);

        public SliderViewHolder(View itemView) {
            super(itemView);
            rowText = (TextView) itemView.findViewById(R.id.rowText);
            View separator = itemView.findViewById(R.id.shortSeparator);
            separator.setVisibility(View.VISIBLE);

            rangeSeekBar = itemView.findViewById(R.id.rangeSeekBar);
            // These values are set once per holder. A bind sets only the gap and the start values
            // again.
            rangeSeekBar.setMinValue(17.0F);
            // With the minimum of 17 this gives the bar a span from 17 to 106.
            rangeSeekBar.setMaxValue(106.0F);
            rangeSeekBar.setGap(11.0F);
            rangeSeekBar.setLeftThumbColor(Color.rgb(120,120,120));
            rangeSeekBar.setLeftThumbHighlightColor(Color.rgb(100,100,100));
            rangeSeekBar.setRightThumbColor(Color.rgb(120,120,120));
            rangeSeekBar.setRightThumbHighlightColor(Color.rgb(100,100,100));
            rangeSeekBar.setBarColor(Color.rgb(200,200,200));
            rangeSeekBar.setBarHighlightColor(Color.rgb(0,122,255));
            rangeSeekBar.setCornerRadius(12.0F);
            // The change listener receives this holder and the adapter.
            rangeSeekBar.setOnRangeSeekbarChangeListener(new AgeRangeChangeListener(this, SearchFilterAdapter.this));
        }
    }

    /**
     * Inflates the layout for the type from getItemViewType; types 1 and 2 share HeaderViewHolder
     * with different layouts, and type 0 or any unknown type falls through to the plain row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == 1) {
            view = inflater.inflate(R.layout.row_header, parent, false);
            return new HeaderViewHolder(view);
        }
        else if (viewType == 2) {
            view = inflater.inflate(R.layout.row_footer, parent, false);
            return new HeaderViewHolder(view);
        }
        else if (viewType == 3) {
            view = inflater.inflate(R.layout.row_seg, parent, false);
            return new SegmentViewHolder(view);
        }
        else if (viewType == 4) {
            view = inflater.inflate(R.layout.row_slider2_random, parent, false);
            return new SliderViewHolder(view);
        }

        view = inflater.inflate(R.layout.row_main, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position and the holder is cast to match, which holds
        // only while onCreateViewHolder builds holders from the same types.
        int viewType = getItemViewType(position);

        if (viewType == 1 || viewType == 2) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            HeaderViewHolder.bindHeader(headerHolder, position);
        }
        else if (viewType == 0) {
            RowViewHolder itemHolder = (RowViewHolder) holder;

            // Every bound plain-row position must be a valid titles index, or this throws.
            itemHolder.titleText.setText(titles[position]);

            switch (position) {
                case 3:
                    // A searchLanguages of "-" shows the all-languages text instead; a null
                    // searchLanguages throws.
                    if (searchCriteria.searchLanguages.equals("-"))
                        itemHolder.valueText.setText(context.getString(R.string.ALLE_W));
                    else
                        itemHolder.valueText.setText(searchCriteria.searchLanguages);
                    break;

                case 6:
                    // Joins name, age with the years label and gender text, giving text of the
                    // form name | 25 years | gender.
                    itemHolder.valueText.setText(searchCriteria.name + " | " + searchCriteria.age + " " + context.getString(R.string.JAHRE_) + " | " + searchCriteria.genderText);
                    break;

                case 7:
                    itemHolder.valueText.setText(searchCriteria.commonLanguagesText);
                    break;

                case 8:
                    itemHolder.valueText.setText(searchCriteria.commonLookingForText);
                    break;

                case 9:
                    itemHolder.valueText.setText(searchCriteria.commonInterestsText);
                    break;

                case 10:
                    itemHolder.valueText.setText(searchCriteria.commonCharactersText);
                    break;

                // Other plain rows get an empty value, so a recycled holder never keeps text from
                // a different row.
                default:
                    itemHolder.valueText.setText("");
                    break;
            }

            // Position 3 and the second-to-last titles index hide the short separator, as a footer
            // follows them; with twelve titles that is position 10.
            if (position == 3 || position == titles.length-2) {
                itemHolder.shortSeparator.setVisibility(View.GONE);
            }
            else {
                itemHolder.shortSeparator.setVisibility(View.VISIBLE);
            }

            // Long separators belong to headers, so plain rows always hide theirs.
            itemHolder.longSeparator.setVisibility(View.GONE);
        }
        else if (viewType == 3) {
            SegmentViewHolder itemHolder = (SegmentViewHolder) holder;
            // default is all, then check for changes
            if (preferences.getString("searchGender", "all").equals("m")) {
                itemHolder.segmentHelper.styleSegmentsSecond(context, itemHolder.allButton, itemHolder.maleButton, itemHolder.femaleButton);
            }
            else if (preferences.getString("searchGender", "all").equals("w")) {
                itemHolder.segmentHelper.styleSegmentsThird(context, itemHolder.allButton, itemHolder.maleButton, itemHolder.femaleButton);
            }
            else {
                itemHolder.segmentHelper.styleSegmentsFirst(context, itemHolder.allButton, itemHolder.maleButton, itemHolder.femaleButton);
            }

            itemHolder.separator.setVisibility(View.VISIBLE);
        }
        else if (viewType == 4) {
            SliderViewHolder itemHolder = (SliderViewHolder) holder;

            // Read again on each bind, so a recycled holder shows the latest saved range instead
            // of the values from its creation.
            itemHolder.minAge = preferences.getInt("lowerAge", 17);
            itemHolder.maxAge = preferences.getInt("upperAge", 99);

            // At 99 or above a plus is added: 17 and 99 show "17-99+ " before the title, while 20
            // and 40 show "20-40 ".
            if (itemHolder.maxAge >= 99) {
                itemHolder.rowText.setText(itemHolder.minAge + "-" + itemHolder.maxAge + "+ " + titles[position]);
            }
            else {
                itemHolder.rowText.setText(itemHolder.minAge + "-" + itemHolder.maxAge + " " + titles[position]);
            }

            CrystalRangeSeekbar seekbar = itemHolder.rangeSeekBar;
            seekbar.setGap(11.0F);
            seekbar.setMinStartValue(itemHolder.minAge);
            // maxAge + 7, so the default 99 gives 106, the same figure given as the maximum at
            // creation.
            seekbar.setMaxStartValue(itemHolder.maxAge + 7);

            // apply() is what makes the new gap and start values take effect on the bar.
            seekbar.apply();
        }
    }

    /**
     * Marker type with no methods; row clicks cast it to Profile.RowClickHandler to reach the
     * owning Profile.
     */
    public interface RowClickListener {
    }
}
