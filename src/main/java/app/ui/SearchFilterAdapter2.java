/*
 * Drives the search filter list, where each row's kind comes from its position and its state from
 * SharedPreferences. Binding reads searchGender, lowerAge and upperAge from prefs and the language
 * text from settingValues, then styles or fills the matching holder. Clicks on plain rows and
 * button rows pass the adapter position to the optional FilterItemClickListener. The gender
 * buttons and the age seekbar get their own listener classes, each of which receives this adapter.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.ixvebex.app.R;

import java.util.HashMap;

public class SearchFilterAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public String[] labels;
    public LayoutInflater inflater;
    public FilterItemClickListener listener;
    public SharedPreferences prefs;
    /**
     * Starts as an empty map, but the constructor replaces it with the caller's map.
     */
    public HashMap<String, String> settingValues = new HashMap<>();
    public final Context context;
    public int rowIndex = 0;
    public FilterActionListener actionListener;

    // data is passed into the constructor
    public SearchFilterAdapter2(Context context, String[] data, SharedPreferences preferences, HashMap<String, String> settingValues, FilterActionListener listener2) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.labels = data;
        this.prefs = preferences;
        this.settingValues = settingValues;
        this.actionListener = listener2;
    }

    //getting the view type (cell type)
    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 4 are headers, 1 is the gender segment, 2 the age range, 3 the language
        // row and 6 the footer; 5 and every position from 7 on are button rows.
        if (position == 0 || position == 4) {
            return 1;
        } else if (position == 1) {
            return 3;
        } else if (position == 2) {
            return 4;
        } else if (position == 3) {
            return 0;
        } else if (position == 6) {
            return 2;
        } else {
            return 5;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //getting the right type of view for the row and inflating it
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.row_header, parent, false);
            return new SearchHeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.row_footer, parent, false);
            return new SearchFooterViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.row_seg, parent, false);
            return new GenderViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.row_slider2_random, parent, false);
            return new AgeRangeViewHolder(view);
        } else if (viewType == 0) {
            View view = inflater.inflate(R.layout.row_main, parent, false);
            return new SearchMainRowViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.row_button, parent, false);
            return new SearchButtonViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            SearchHeaderViewHolder header = (SearchHeaderViewHolder) holder;
            header.titleView.setText(labels[position]);
            // Only the second header, at position 4, draws its top separator.
            if (position == 4) {
                header.topSeparator.setVisibility(View.VISIBLE);
            } else {
                header.topSeparator.setVisibility(View.GONE);
            }
        } else if (viewType == 2) { //footer
            SearchFooterViewHolder footer = (SearchFooterViewHolder) holder;
            footer.titleView.setText(labels[position]);
            footer.separator.setVisibility(View.GONE);
        } else if (viewType == 3) {
            GenderViewHolder gender = (GenderViewHolder) holder;
            // The segments are ordered all, men, women, so "m" highlights the second and "w" the
            // third; the default "all" or any other value highlights the first.
            if (prefs.getString("searchGender", "all").equals("m")) {//only men = trinary from all, men, women
                gender.genderStyler.styleSegmentsSecond(context, gender.allButton, gender.menButton, gender.womenButton);
            } else  if (prefs.getString("searchGender", "all").equals("w")){//only women
                gender.genderStyler.styleSegmentsThird(context, gender.allButton, gender.menButton, gender.womenButton);
            } else {//men+women
                gender.genderStyler.styleSegmentsFirst(context, gender.allButton, gender.menButton, gender.womenButton);
            }
        } else if (viewType == 4) {
            AgeRangeViewHolder ar = (AgeRangeViewHolder) holder;
            ar.lowerAge = prefs.getInt("lowerAge", 17);
            ar.upperAge = prefs.getInt("upperAge", 99);
            // An upper age of 99 or more is shown with a plus; for example, 17 and 99 give "17-99+
            // " followed by the label.
            if (ar.upperAge >= 99) {
                ar.textView.setText(ar.lowerAge+"-"+ar.upperAge+"+ "+labels[position]);
            } else {
                ar.textView.setText(ar.lowerAge+"-"+ar.upperAge+" "+labels[position]);
            }
            // The gap and both thumb positions are set again on every bind, and apply() commits
            // them to the bar.
            ar.ageSeekbar.setGap(11);
            ar.ageSeekbar.setMinStartValue(ar.lowerAge);
            // The right thumb sits 7 above upperAge, so the default 99 lands on 106, the bar's
            // maximum; the left thumb uses lowerAge unchanged.
            ar.ageSeekbar.setMaxStartValue(ar.upperAge+7);
            ar.ageSeekbar.apply();
        } else if (viewType == 5) {//button
            SearchButtonViewHolder button = (SearchButtonViewHolder) holder;
            button.textView.setText(labels[position]);
        } else {//row
            SearchMainRowViewHolder row = (SearchMainRowViewHolder) holder;
            row.titleView.setText(labels[position]);
            // The language row shows searchLanguageStr from settingValues, with both separators
            // hidden.
            row.textView.setText(settingValues.get("searchLanguageStr"));//userLanguage
            row.shortSeparator.setVisibility(View.GONE);
            row.longSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    public class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View topSeparator;
        public SearchHeaderViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.headerTitle);
            this.topSeparator = itemView.findViewById(R.id.headerTop);
        }
    }

    public class SearchFooterViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View separator;
        public SearchFooterViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.headerTitle);
            this.separator = itemView.findViewById(R.id.longSeparator);
        }
    }

    public class GenderViewHolder extends RecyclerView.ViewHolder {
        public Button allButton, menButton, womenButton;
        public LinearLayout segmentLayout;
        /**
         * Each gender row has its own MainScreen, which onBindViewHolder uses to style the three
         * buttons.
         */
        public final MainScreen genderStyler = new MainScreen();
        public final SearchFilterAdapter2 host = SearchFilterAdapter2.this;

        public GenderViewHolder(View itemView) {
            super(itemView);
            // The short separator is made visible once here, not on each bind.
            itemView.findViewById(R.id.shortSeparator).setVisibility(View.VISIBLE);
            segmentLayout = (LinearLayout) itemView.findViewById(R.id.segLayout);
            allButton = (Button) segmentLayout.findViewById(R.id.segButton1);
            menButton = (Button) segmentLayout.findViewById(R.id.segButton2);
            womenButton = (Button) segmentLayout.findViewById(R.id.segButton3);

            allButton.setText(context.getString(R.string.ALLE_));
            menButton.setText(context.getString(R.string.MAENNER_));
            womenButton.setText(context.getString(R.string.FRAUEN_));
            // Each of the three buttons has its own listener class, and each is given this holder
            // and the adapter.
            allButton.setOnClickListener(new SearchGenderClickListener2(this, SearchFilterAdapter2.this));
            menButton.setOnClickListener(new GenderClickListener(this, SearchFilterAdapter2.this));
            womenButton.setOnClickListener(new SearchGenderClickListener3(this, SearchFilterAdapter2.this));
        }
    }

    public class AgeRangeViewHolder extends RecyclerView.ViewHolder {
        public CrystalRangeSeekbar ageSeekbar;
        public TextView textView; public int lowerAge; public int upperAge;
        public final SearchFilterAdapter2 host = SearchFilterAdapter2.this;

        public AgeRangeViewHolder(View itemView) {
            super(itemView);
            View shortSeparator = itemView.findViewById(R.id.shortSeparator);
            shortSeparator.setVisibility(View.VISIBLE);
            // These starting values are read from prefs again on every bind.
            lowerAge = prefs.getInt("lowerAge", 17);
            upperAge = prefs.getInt("upperAge", 99);
            textView = itemView.findViewById(R.id.rowText);
            ageSeekbar = (CrystalRangeSeekbar) itemView.findViewById(R.id.rangeSeekBar);
            // The 17 to 106 scale leaves room for the offset of 7 that onBindViewHolder adds to
            // the upper thumb.
            ageSeekbar.setMinValue(17);
            ageSeekbar.setMaxValue(106);
            ageSeekbar.setGap(11);
            ageSeekbar.setLeftThumbColor(Color.rgb(120, 120, 120));
            ageSeekbar.setLeftThumbHighlightColor(Color.rgb(100, 100, 100));
            ageSeekbar.setRightThumbColor(Color.rgb(120, 120, 120));
            ageSeekbar.setRightThumbHighlightColor(Color.rgb(100, 100, 100));
            ageSeekbar.setBarColor(Color.rgb(200, 200, 200));
            ageSeekbar.setBarHighlightColor(Color.rgb(0, 122, 255));
            ageSeekbar.setCornerRadius(12);

            ageSeekbar.setOnRangeSeekbarChangeListener(new AgeRangeChangeListener3(this, SearchFilterAdapter2.this));
        }
    }

    public class SearchButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView;

        public SearchButtonViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no FilterItemClickListener is set; the position may be
            // NO_POSITION (-1) if the row is being changed.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public class SearchMainRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView, textView;
        public View shortSeparator, longSeparator;

        public SearchMainRowViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.rowTitle);
            textView = itemView.findViewById(R.id.rowText);
            shortSeparator = itemView.findViewById(R.id.shortSeparator);
            longSeparator = itemView.findViewById(R.id.longSeparator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Same forwarding as the button rows: the clicked view and its adapter position go to
            // listener if one is set.
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface FilterActionListener {
        void onFilterChanged();
    }

    public interface FilterItemClickListener {
        void onItemClick(View view, int position);
    }
}
