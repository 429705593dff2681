/*
 * Drives a fixed-layout profile settings list in which each row's kind depends only on its
 * position. getItemViewType maps positions to seven view types, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder fills it from labels, the values map, birthDate
 * and profile. The age button row and the name row share bigViewState: the button toggles it
 * between 0 and 2, and the date row at position 5 shows its picker only while it is 2. Clicks do
 * nothing while values holds "2" under visibleBigView. onAttachedToRecyclerView must run before
 * any click, because the click handlers use recyclerView.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.MonitoringEditText;
import com.ixvebex.app.R;
import com.ixvebex.app.Settings.SettingsActivityListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

public class ProfileSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     Adapter for the settings RecyclerView in the [Settings] class with calls to actions from [MainScreen] class.
     */
    public String[] labels;
    public LayoutInflater inflater;
    public ProfileItemListener listener;
    public SharedPreferences prefs;
    public HashMap<String, String> values;
    public Calendar birthDate;
    public ChatItem profile;
    /**
     * 0 hides and 2 shows the inline date picker; no other value is assigned in this class.
     */
    public int bigViewState = 0;
    /**
     * Refreshed from values each time the name row is bound.
     */
    public String userName = "";
    public ProfileAdapterCallback callback;
    public final Context context;
    public MainScreen genderStyler;
    /**
     * Set in onAttachedToRecyclerView and null until then; the click handlers dereference it.
     */
    public RecyclerView recyclerView;
    public AlertDialog dialog = null;

    // data is passed into the constructor
    public ProfileSettingsAdapter(Context context, String[] data, SharedPreferences preferences, HashMap<String, String> values, Calendar birthdate, MainScreen styler, ChatItem profile, ProfileAdapterCallback listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.labels = data;
        this.prefs = preferences;
        this.values = values;
        this.birthDate = birthdate;
        this.callback = listener;
        this.genderStyler = styler;
        this.profile = profile;
    }

    //getting the view type (cell type)
    @Override
    public int getItemViewType(int position) {
        // Positions 0, 3, 7 and 9 are headers, 2, 6 and 14 are footers, 1 is the name field, 4 the
        // age button, 5 the date picker and 8 the gender segment. Every other position is a plain
        // row; for example, position 12 falls through to type 7.
        if (position == 0 || position == 3 || position == 7 || position == 9) {
            return 1;
        } else if (position == 2 || position == 6 || position == 14) {
            return 2;
        } else if (position == 1) {
            return 3;
        } else if (position == 4) {
            return 4;
        } else if (position == 5) {
            return 5;
        } else if (position == 8) {
            return 6;
        } else { //specific criteria
            return 7;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //getting the right type of view for the row and inflating it
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.row_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.row_footer, parent, false);
            return new FooterViewHolder(view);
        } else if (viewType == 6) {
            View view = inflater.inflate(R.layout.row_seg, parent, false);
            return new SegmentViewHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.row_emoji, parent, false);
            return new EditTextViewHolder(view);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.row_date, parent, false);
            return new DateViewHolder(view);
        } else if (viewType == 7) {
            View view = inflater.inflate(R.layout.row_main, parent, false);
            return new MainRowViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.row_button, parent, false);
            return new ButtonViewHolder(view);
        }
    }

    //binding the rows with content
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            header.titleView.setText(labels[position]);
            // Only the header at position 9 draws its top separator.
            if (position == 9) {
                header.topSeparator.setVisibility(View.VISIBLE);
            } else {
                header.topSeparator.setVisibility(View.GONE);
            }
        } else if (viewType == 2) { //footer
            FooterViewHolder footer = (FooterViewHolder) holder;
            footer.titleView.setText(labels[position]);
            footer.separator.setVisibility(View.GONE);
        } else if (viewType == 6) {
            // No styling happens here; the gender buttons get their look in SegmentViewHolder's
            // constructor.
            SegmentViewHolder segment = (SegmentViewHolder) holder;
        } else if (viewType == 3) {//EditText
            EditTextViewHolder editText = (EditTextViewHolder) holder;
            editText.titleView.setText(labels[position]);
            // The shown name is read from values on every bind and also kept in userName.
            userName = values.get("name");
            editText.editText.setText(userName);
        } else if (viewType == 5) {//Date
            DateViewHolder date = (DateViewHolder) holder;
            if (bigViewState == 2) {
                date.datePicker.setVisibility(View.VISIBLE);
            } else {
                date.datePicker.setVisibility(View.GONE);
            }
            // The picker is synced to birthDate on every bind, so reopening it shows the current
            // stored date and not the one from when the holder was created.
            date.datePicker.updateDate(birthDate.get(Calendar.YEAR), birthDate.get(Calendar.MONTH), birthDate.get(Calendar.DAY_OF_MONTH));
        } else if (viewType == 4) {//button
            ButtonViewHolder button = (ButtonViewHolder) holder;
            // Worked example: born in mid-June, today is early March and 24 calendar years
            // later. yearDiff starts at 24 and today's month is before the birth month, so the
            // shown age is 23.
            int yearDiff = Calendar.getInstance().get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
            int dayToday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int monthToday = Calendar.getInstance().get(Calendar.MONTH);
            int birthMonth = birthDate.get(Calendar.MONTH);
            // One year is taken off only when today's month and day come before the birth month
            // and day.
            if (monthToday < birthMonth || (monthToday == birthMonth && dayToday < birthDate.get(Calendar.DAY_OF_MONTH))) {//not yet reached birthday
                yearDiff = yearDiff - 1; //does not apply if the birthday lies on the current date
            }
            button.textView.setText(context.getString(R.string.ALTER_) + ": " + yearDiff);
        } else { //row
            MainRowViewHolder row = (MainRowViewHolder) holder;
            row.titleView.setText(labels[position]);
            // Positions 10 to 13 show the profile's common-text fields; any other plain row gets
            // an empty value.
            if (position == 10) {
                row.textView.setText(profile.commonLanguagesText);
            } else if (position == 11) {
                row.textView.setText(profile.commonLookingForText);
            } else if (position == 12) {
                row.textView.setText(profile.commonInterestsText);
            } else if (position == 13) {
                row.textView.setText(profile.commonCharactersText);
            } else {
                row.textView.setText("");
            }
            // The second-to-last entry hides its short separator, and the long separator is hidden
            // on every plain row.
            if (position == 3 || position == labels.length - 2) {//close after the last row
                row.shortSeparator.setVisibility(View.GONE);
            } else {
                row.shortSeparator.setVisibility(View.VISIBLE);
            }
            row.longSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() { return labels.length; }

    //header
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View topSeparator;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.headerTitle);
            topSeparator = (View) itemView.findViewById(R.id.headerTop);
        }
    }

    //footer
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View separator;
        public FooterViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.headerTitle);
            separator = (View) itemView.findViewById(R.id.longSeparator);
        }
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final static int BUTTON_TYPE = 0;
        public TextView textView;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // values must hold a visibleBigView entry, since equals is called on its value; while
            // that value is "2" the click does nothing.
            if (values.get("visibleBigView").equals("2")) {
                return;
            }
            // Toggles between 0 and 2; any value other than 2 becomes 2.
            if (bigViewState == 2) {
                bigViewState = 0;
            } else {
                bigViewState = 2;
            }
            // The rebind of the date row at position 5 is posted to the list's message queue, so
            // it runs after this click callback returns rather than inside it.
            recyclerView.post(new Runnable() {
                public void run() {
                    Objects.requireNonNull(recyclerView.getAdapter()).notifyItemChanged(5);//date
                }
            });
        }
    }

    public class EditTextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final ProfileSettingsAdapter owner = ProfileSettingsAdapter.this;
        public TextView titleView;
        public MonitoringEditText editText;

        public EditTextViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView);
            editText = (MonitoringEditText) itemView.findViewById(R.id.editText);
            InputFilter[] filters = new InputFilter[1];
            // Limits the typed name to 10 characters; AliasEditWatcher sees only the filtered
            // text.
            filters[0] = new InputFilter.LengthFilter(10);
            editText.setFilters(filters);
            editText.addTextChangedListener(new AliasEditWatcher(this, ProfileSettingsAdapter.this));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (values.get("visibleBigView").equals("2")) {
                return;
            }
            // Tapping anywhere on the row focuses the field and asks for the soft keyboard.
            editText.requestFocus();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

            // An open date picker is closed and row 5 is rebound at once, whereas the button row
            // posts its rebind.
            if (bigViewState == 2) {
                bigViewState = 0;
                Objects.requireNonNull(recyclerView.getAdapter()).notifyItemChanged(5);//date
            }
        }
    }
    public interface ProfileAdapterCallback {
    }


    public class SegmentViewHolder extends RecyclerView.ViewHolder {
        public final ProfileSettingsAdapter host = ProfileSettingsAdapter.this;
        public final static int SEGMENT_TYPE = 0;
        public Button maleButton, femaleButton, otherButton;

        public SegmentViewHolder(View itemView) {
            super(itemView);
            // Each gender row creates its own MainScreen for styling instead of using the
            // adapter's genderStyler.
            MainScreen styler = new MainScreen();
            LinearLayout segLayout = (LinearLayout) itemView.findViewById(R.id.segLayout);
            maleButton = (Button) segLayout.findViewById(R.id.segButton1);
            femaleButton = (Button) segLayout.findViewById(R.id.segButton2);
            otherButton = (Button) segLayout.findViewById(R.id.segButton3);

            maleButton.setText(context.getString(R.string.MAENNLICH_));
            femaleButton.setText(context.getString(R.string.WEIBLICH_));
            otherButton.setText(context.getString(R.string.KEINE_ANGABE));
            // values must hold a gender entry: "m" selects the first button's style, "w" the
            // second, and any other value the third.
            if (values.get("gender").equals("m")) {
                styler.styleSegmentsFirst(context, maleButton, femaleButton, otherButton);
            } else if (values.get("gender").equals("w")) {
                styler.styleSegmentsSecond(context, maleButton, femaleButton, otherButton);
            } else {
                styler.styleSegmentsThird(context, maleButton, femaleButton, otherButton);
            }
            // Each button gets its own listener class, and all three share this holder, the
            // adapter and the same styler.
            maleButton.setOnClickListener(new GenderChangeClickListener(this, ProfileSettingsAdapter.this, styler));
            femaleButton.setOnClickListener(new GenderChangeClickListener2(this, ProfileSettingsAdapter.this, styler));
            otherButton.setOnClickListener(new GenderChangeListener(this, ProfileSettingsAdapter.this, styler));
        }
    }

    /**
     * Returns true when a gender change must be refused, after it has shown an explanatory dialog,
     * and false when the change may go ahead. The change is refused when verifiedProfile is
     * anything but "0", or when geschlechtDate plus two days (172,800,000 ms) is still after the
     * newest timestamp from genderStyler. Example: a change stored at time T and checked at T +
     * 86,400,000 gives T + 172,800,000 > T + 86,400,000, so it is refused.
     */
    public static boolean canChangeGender(ProfileSettingsAdapter mParentClass) {
        //check if the user has changed the gender within the last two days or is verified
        if (!mParentClass.prefs.getString("verifiedProfile", "0").equals("0")||mParentClass.prefs.getLong("geschlechtDate", 0) + 2 * 24 * 60 * 60 * 1000 > mParentClass.genderStyler.getNewestTimestamp(mParentClass.context).getTime()) {
            String title;
            // The message depends on verifiedProfile: "2" and "4" each have their own text, and
            // any other value, including "0" when only the time rule blocked the change, gets the
            // recent-change text.
            if (mParentClass.prefs.getString("verifiedProfile", "0").equals("2")) {
                title = mParentClass.context.getString(R.string.PROFIL_WIRD_VERIFIZIERT);
            } else if (mParentClass.prefs.getString("verifiedProfile", "0").equals("4")) {
                title = mParentClass.context.getString(R.string.PROFIL_IST_VERIFIZIERT);
            } else {
                title = mParentClass.context.getString(R.string.GESCHLECHT_BEREITS_GEAENDERT);
            }
            AlertDialog dialog = new AlertDialog.Builder(mParentClass.context).create();
            dialog.setTitle(mParentClass.context.getString(R.string.AENDERN_NICHT_MOEGLICH));
            dialog.setMessage(title);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DismissClickListener(mParentClass));
            dialog.show();
            return true;
        } else { //not verified and last change more than two days ago
            return false;
        }
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        public final ProfileSettingsAdapter owner = ProfileSettingsAdapter.this;
        public DatePicker datePicker;

        public DateViewHolder(View itemView) {
            super(itemView);
            datePicker = (DatePicker) itemView.findViewById(R.id.datePicker);
            // The picker starts at birthDate, and BirthdateChangedListener receives every date the
            // user picks.
            datePicker.init(birthDate.get(Calendar.YEAR), birthDate.get(Calendar.MONTH), birthDate.get(Calendar.DAY_OF_MONTH), new BirthdateChangedListener(this, ProfileSettingsAdapter.this));
            // The selectable range is counted back from today: the latest birth date is minAge
            // years ago (default 17) and the earliest is maxAge years ago (default 99). With the
            // defaults, no date that would make the user younger than 17 can be picked.
            int lowerAge = prefs.getInt("minAge", 17);
            int upperAge = prefs.getInt("maxAge", 99);
            Calendar maxCalendar = Calendar.getInstance();
            maxCalendar.add(Calendar.YEAR, -lowerAge);
            Calendar minCalendar = Calendar.getInstance();
            minCalendar.add(Calendar.YEAR, -upperAge);
            datePicker.setMinDate(minCalendar.getTimeInMillis());
            datePicker.setMaxDate(maxCalendar.getTimeInMillis());
        }
    }

    public class MainRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView, textView;
        public View shortSeparator, longSeparator;

        public MainRowViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.rowTitle);
            textView = (TextView) itemView.findViewById(R.id.rowText);
            shortSeparator = (View) itemView.findViewById(R.id.shortSeparator);
            longSeparator = (View) itemView.findViewById(R.id.longSeparator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position can be NO_POSITION (-1) while a layout is pending, and it is passed
                // on unchanged. listener must also implement SettingsActivityListener, or the cast
                // throws.
                int position = getAdapterPosition();
                ((SettingsActivityListener) listener).onItemClicked(position);
            }
        }
    }

    public interface ProfileItemListener {
    }

}
