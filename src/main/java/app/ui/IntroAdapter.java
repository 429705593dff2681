/*
 * Builds a RecyclerView for one intro step. Position 0 is a title and subtitle header. Every later
 * position shows the same kind of row, chosen by the step value: a text field when step is 0, an
 * age field when step is 2, and a choice button otherwise. The text and age rows check their input
 * and store it in the app's shared preferences. They then pass their position minus one (the
 * header) to the callback, which must be a StartIntro2.IntroStepListener or the cast fails. On
 * binding, both rows are refilled from the stored values.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.MonitoringEditText;
import com.ixvebex.app.R;
import com.ixvebex.app.StartIntro2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class IntroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public IntroCallback callback;
    public LayoutInflater inflater;
    /**
     * Only its size is read here: it sets how many rows follow the header.
     */
    public ArrayList<String> items;
    /**
     * Preference key under which the text row saves its trimmed input, and from which the row is
     * refilled on bind.
     */
    public String prefKey;
    public SharedPreferences prefs;
    /**
     * Picks the row type for every position after the header; only 0.0 and 2.0 select the text and
     * age rows.
     */
    public Double step;
    public String subtitleText;
    /**
     * Button labels: position p shows titles.get(p - 1), so this list needs at least as many
     * entries as items whenever buttons are shown.
     */
    public ArrayList<String> titles;
    public String titleText;
    /**
     * Holds the text last loaded into the text row from preferences; it starts empty.
     */
    public String typedText;

    public interface IntroCallback {
    }

    public class AgeViewHolder extends RecyclerView.ViewHolder {
        public EditText ageField;
        /**
         * Age bounds read from preferences when the holder is built, defaulting to 17 and 99. They
         * decide what can be saved and cap the age shown on bind.
         */
        public int maxAge = IntroAdapter.this.prefs.getInt("maxAge", 99);
        public int minAge = IntroAdapter.this.prefs.getInt("minAge", 17);

        AgeViewHolder(View view) {
            super(view);
            this.ageField = (EditText) view.findViewById(R.id.mailTextField);
            this.ageField.setOnEditorActionListener(new SearchEditorActionListener(this, IntroAdapter.this));
            InputFilter[] inputFilterArr = new InputFilter[1];
            // Allows at most two characters, so together with the length check on save only
            // two-digit ages get through.
            inputFilterArr[0] = new InputFilter.LengthFilter(2);
            this.ageField.setFilters(inputFilterArr);
            this.ageField.addTextChangedListener(new AgeTextWatcher(this, IntroAdapter.this));
            ((Button) view.findViewById(R.id.introButton)).setOnClickListener(new FeedClickListener(this, IntroAdapter.this));
        }

        private IntroAdapter outerAdapter() {
            return IntroAdapter.this;
        }

        /**
         * Checks the age field. If the check passes, it stores an approximate birth date and moves
         * the flow on; otherwise it shows an invalid-age dialog.
         */
        public static void saveAgeAndContinue(AgeViewHolder ageViewHolder, View view) {
            AlertDialog.Builder builder;
            // Input shorter than two characters goes straight to the error dialog; for example,
            // "9" fails here.
            if (ageViewHolder.ageField.getText().toString().trim().length() > 1) {
                int parseInt = Integer.parseInt(ageViewHolder.ageField.getText().toString().trim());
                // For example, "25" parses to 25, lies within the default bounds of 17 to 99 and
                // has only digits, so it passes.
                if (parseInt >= ageViewHolder.minAge && parseInt <= ageViewHolder.maxAge && ageViewHolder.ageField.getText().toString().trim().matches("[0123456789]+")) {
                    Calendar instance = Calendar.getInstance();
                    // Field 1 is Calendar.YEAR, so for 25 the current moment shifted back 25 years
                    // is stored as "birthday" in milliseconds.
                    instance.add(1, -parseInt);
                    ageViewHolder.outerAdapter().prefs.edit().putLong("birthday", instance.getTimeInMillis()).apply();
                    ((StartIntro2.IntroStepListener) ageViewHolder.outerAdapter().callback).onStep(view, ageViewHolder.getAdapterPosition() - 1);
                    return;
                }
                // Out-of-range or non-digit input ends in the same dialog as input that is too
                // short.
                builder = new AlertDialog.Builder(ageViewHolder.outerAdapter().context);
            } else {
                builder = new AlertDialog.Builder(ageViewHolder.outerAdapter().context);
            }
            builder.setTitle(ageViewHolder.outerAdapter().context.getString(R.string.UNGUELTIGES_ALTER));
            builder.setMessage(ageViewHolder.outerAdapter().context.getString(R.string.ALTER_17_99));
            builder.setNegativeButton("OK", null);
            builder.show();
        }
    }

    public class EmailViewHolder extends RecyclerView.ViewHolder {
        public MonitoringEditText emailField;
        public final IntroAdapter owner = IntroAdapter.this;

        EmailViewHolder(View view) {
            super(view);
            this.emailField = (MonitoringEditText) view.findViewById(R.id.mailTextField);
            this.emailField.setOnEditorActionListener(new EditorDoneListener(this, IntroAdapter.this));
            InputFilter[] inputFilterArr = new InputFilter[1];
            // At most 16 characters can be typed, the same upper bound that is checked on save.
            inputFilterArr[0] = new InputFilter.LengthFilter(16);
            this.emailField.setFilters(inputFilterArr);
            this.emailField.addTextChangedListener(new NameEditWatcher(this, IntroAdapter.this));
            ((Button) view.findViewById(R.id.introButton)).setOnClickListener(new OptionPickerClickListener(this, IntroAdapter.this));
        }

        private IntroAdapter outerAdapter() {
            return IntroAdapter.this;
        }

        /**
         * Stores the trimmed text under prefKey. It then either shows a dialog when the entry is
         * empty or too long, or passes the row's position, less the header, to the step listener.
         */
        public static void saveEmailAndContinue(EmailViewHolder emailViewHolder, View view) {
            // The save runs before the check, so a blank or whitespace-only entry is still
            // written, as an empty string.
            emailViewHolder.outerAdapter().prefs.edit().putString(emailViewHolder.outerAdapter().prefKey, emailViewHolder.emailField.getText().toString().trim()).apply();
            // The lower bound uses the trimmed length and the upper bound the raw length; for
            // example, "   " trims to "" and fails.
            if (emailViewHolder.emailField.getText().toString().trim().length() < 1 || emailViewHolder.emailField.getText().toString().length() > 16) {
                AlertDialog.Builder builder = new AlertDialog.Builder(emailViewHolder.outerAdapter().context);
                builder.setTitle(R.string.WAEHLE_GENAU_1);
                builder.setNegativeButton("OK", null);
                builder.show();
                return;
            }
            ((StartIntro2.IntroStepListener) emailViewHolder.outerAdapter().callback).onStep(view, emailViewHolder.getAdapterPosition() - 1);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView subtitleView;
        public TextView titleView;

        TitleViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.introTitle);
            this.subtitleView = (TextView) view.findViewById(R.id.introSubtitle);
        }
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        public Button actionButton;
        public final IntroAdapter owner = IntroAdapter.this;

        ButtonViewHolder(View view) {
            super(view);
            this.actionButton = (Button) view.findViewById(R.id.introButton);
            this.actionButton.setOnClickListener(new IntroNextClickListener(this, IntroAdapter.this));
        }
    }

    /**
     * Argument order is step, title, subtitle, button labels, row items, preference key; the
     * Resources argument is not kept.
     */
    public IntroAdapter(Context context, Double d, String str, String str2, ArrayList<String> arrayList, ArrayList<String> arrayList2, String str3, Resources resources, IntroCallback introCallback) {
        this.typedText = "";
        this.context = context;
        this.callback = introCallback;
        this.inflater = LayoutInflater.from(context);
        this.titles = arrayList;
        this.items = arrayList2;
        this.prefKey = str3;
        this.titleText = str;
        this.subtitleText = str2;
        this.step = d;
        // The same private preferences file that both input rows read and write.
        this.prefs = context.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
    }

    /**
     * View types: 1 is the header, 2 the text field row, 3 the age row, and any other value a
     * button row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate;
        if (i == 1) {
            inflate = this.inflater.inflate(R.layout.intro_title_row, viewGroup, false);
            return new TitleViewHolder(inflate);
        } else if (i == 2) {
            inflate = this.inflater.inflate(R.layout.intro_textfield_row, viewGroup, false);
            return new EmailViewHolder(inflate);
        } else if (i == 3) {
            inflate = this.inflater.inflate(R.layout.intro_age_row, viewGroup, false);
            return new AgeViewHolder(inflate);
        } else {
            inflate = this.inflater.inflate(R.layout.intro_button_row, viewGroup, false);
            return new ButtonViewHolder(inflate);
        }
    }

    /**
     * Position 0 is always the header. Every other position gets the same type, set by step alone,
     * so a text or age step repeats that row once for each item.
     */
    @Override
    public int getItemViewType(int i) {
        if (i == 0) {
            return 1;
        }
        if (this.step.doubleValue() == 0.0d) {
            return 2;
        }
        if (this.step.doubleValue() == 2.0d) {
            return 3;
        }
        return 0;
    }

    /**
     * One row per item plus the header; with an empty list only the header shows.
     */
    @Override
    public int getItemCount() {
        return this.items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        int itemViewType = getItemViewType(i);
        // The header shifts positions, so position 1 shows titles.get(0).
        if (itemViewType == 0) {
            ((ButtonViewHolder) holder).actionButton.setText(this.titles.get(i - 1));
        } else if (itemViewType == 1) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.titleView.setText(this.titleText);
            titleViewHolder.subtitleView.setText(this.subtitleText);
        } else if (itemViewType == 2) {
            EmailViewHolder emailViewHolder = (EmailViewHolder) holder;
            // The field is only overwritten when a value has been saved under prefKey; otherwise
            // it keeps whatever text the view already holds.
            if (emailViewHolder.outerAdapter().prefs.getString(emailViewHolder.outerAdapter().prefKey, null) != null) {
                emailViewHolder.emailField.setText(emailViewHolder.outerAdapter().prefs.getString(emailViewHolder.outerAdapter().prefKey, ""));
                this.typedText = emailViewHolder.emailField.getText().toString();
            }
            // Puts the cursor after the last character so typing carries on at the end.
            emailViewHolder.emailField.setSelection(emailViewHolder.emailField.getText().length());
        } else if (itemViewType == 3) {
            AgeViewHolder ageViewHolder = (AgeViewHolder) holder;
            // A stored 0 means no birthday has been saved, so the field is left as it is.
            if (this.prefs.getLong("birthday", 0) != 0) {
                Date date = new Date(this.prefs.getLong("birthday", 0));
                Calendar birth = Calendar.getInstance();
                birth.setTime(date);
                // Born 10 March 2000, on 9 March 2024 this gives 24 - 1 = 23.
                int age = Calendar.getInstance().get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                // one year less while this year's birthday is still ahead
                if (Calendar.getInstance().get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (Calendar.getInstance().get(Calendar.MONTH) == birth.get(Calendar.MONTH) && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                    age--;
                }
                // The age worked out from the birthday is capped at maxAge; for example, a
                // birthday 120 years back shows as 99 with the default bound.
                ageViewHolder.ageField.setText(String.valueOf(Math.min(age, ageViewHolder.maxAge)));
            }
            ageViewHolder.ageField.setSelection(ageViewHolder.ageField.getText().length());
        }
    }
}
