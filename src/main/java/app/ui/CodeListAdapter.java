/*
 * Builds one RecyclerView list that mixes fixed label rows, a text input row, header and footer
 * rows, and one row per ChatItem code. The kind of each row is chosen only from its position,
 * measured against labels.length and entries.size(). getItemCount decides how many positions
 * exist, getItemViewType maps each position to one of four view types, onCreateViewHolder inflates
 * the matching layout and onBindViewHolder fills it, so all four must agree on the same position
 * arithmetic. Taps and long presses on code rows go through rowClickListener and
 * rowLongClickListener, which are cast to SearchPeople-side classes that drive navigation and
 * dialogs on that screen. SharedPreferences are read again on every count and bind.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.CodeVerwalten;
import com.ixvebex.app.R;
import com.ixvebex.app.SearchPeople;
import com.ixvebex.app.SearchPeopleAdapterCallback;
import com.ixvebex.app.SearchPeople.SearchPeopleClickListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CodeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * Text for the fixed rows; positions 0 to 3 and the input row index it directly, so it needs
     * at least four entries, and its length also shifts every position after the codes.
     */
    public String[] labels;
    /**
     * Codes shown from position 4 on: entry i is drawn at position i + 4.
     */
    public ArrayList<ChatItem> entries;
    public LayoutInflater inflater;
    public SharedPreferences prefs;
    public CodeListListener itemListener;
    public MainScreen session;
    /**
     * Left null by the constructor; taps do nothing until it is set, and it must be a
     * SearchPeopleClickListener because onClick casts it to that class.
     */
    public CodeClickListener rowClickListener;
    /**
     * Also null until assigned; onLongClick casts it to SearchPeopleAdapterCallback.
     */
    public CodeLongClickListener rowLongClickListener;

    /**
     * Neither click listener is set here, so callers assign them after construction.
     */
    public CodeListAdapter(Context context, String[] labels, SharedPreferences prefs, ArrayList<ChatItem> entries, MainScreen session, CodeListListener itemListener) {
        this.context = context;
        this.labels = labels;
        this.inflater = LayoutInflater.from(context);
        this.prefs = prefs;
        this.itemListener = itemListener;
        this.entries = entries;
        this.session = session;
    }

    @Override
    public int getItemCount() {
        // With "geheimTutorialDone" equal to "2", or with no codes, there are no extra rows: 6
        // labels and 3 codes give 9 positions.
        if (prefs.getString("geheimTutorialDone", "0").equals("2") || entries.size() <= 0) {
            return labels.length + entries.size();
        }

        // "anfang" is read as epoch milliseconds; a missing key gives 0.
        Calendar thirtyDays = Calendar.getInstance();
        thirtyDays.setTimeInMillis(prefs.getLong("anfang", 0));

        // three extra rows once a day has passed since "anfang"
        if (thirtyDays.getTimeInMillis() + 86400000 < session.getNewestTimestamp(context).getTime()) {
            return labels.length + entries.size() + 3;
        } else {
            return labels.length + entries.size();
        }
    }

    // 0 = row, 1 = header, 2 = footer, 3 = input field
    @Override
    public int getItemViewType(int position) {
        // Header positions are checked first, so a position matching both lists becomes a header:
        // with 6 labels and 3 codes, position 9 equals both labels.length + entries.size() and
        // entries.size() + 6, and returns 1.
        if (position == 0 ||
                position == 3 ||
                position == labels.length + entries.size()) {
            return 1;
        } else if (position == 1) {
            return 3;
        } else if (position == 2 ||
                position == entries.size() + 6 ||
                position == labels.length + entries.size() + 2) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The footer type reuses HeaderHolder, so row_footer must contain the same view ids that
        // HeaderHolder looks up.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.row_header, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.row_footer, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.row_field, parent, false);
            return new FieldHolder(view);
        } else {
            View view = inflater.inflate(R.layout.row_main, parent, false);
            return new CodeRowHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position with the same rules used to create the holder,
        // so the casts below match the holder's class.
        int viewType = getItemViewType(position);

        if (viewType == 1 || viewType == 2) {
            HeaderHolder.bindHeader((HeaderHolder) holder, position);
        } else if (viewType == 3) {
            FieldHolder fieldHolder = (FieldHolder) holder;
            // The input row is always position 1, so its hint is labels[1].
            fieldHolder.input.setHint(labels[position]);
        } else {
            CodeRowHolder rowHolder = (CodeRowHolder) holder;
            View row = rowHolder.itemView;
            // Holders are recycled, so the white background is reset on every bind; otherwise an
            // orange background set for a code row would stay on whatever row reuses the holder.
            row.setBackgroundColor(context.getColor(R.color.white));

            if (position <= 3) {
                rowHolder.titleLabel.setText(labels[position]);

            } else if (position == entries.size() + 4) {
                rowHolder.titleLabel.setText(context.getString(R.string.AUTOMATISCHEN_CODE_ERSTELLEN));

            } else if (position == entries.size() + 5) {
                rowHolder.titleLabel.setText(context.getString(R.string.EIGENEN_CODE_ERSTELLEN));

            } else if (position == labels.length + entries.size() + 1) {
                rowHolder.titleLabel.setText(context.getString(R.string.CODE_ANONYM_TEILEN_TUTORIAL));
            } else {
                // Every remaining type-0 position is a code row, offset by the four rows above the
                // first code.
                ChatItem item = entries.get(position - 4);

                // Short date and time in the default locale.
                String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(item.date);

                // The spans below split the text at item.name.length(): for the name "Abc",
                // characters 0 to 2 are bold black, and everything from index 3 on (the two spaces
                // and the date) is gray.
                String entry = item.name + "  " + date;

                SpannableString spannable = new SpannableString(entry);
                spannable.setSpan(new ForegroundColorSpan(context.getColor(R.color.black)), 0, item.name.length(), 0);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, item.name.length(), 0);
                spannable.setSpan(new ForegroundColorSpan(context.getColor(R.color.gray)), item.name.length(), entry.length(), 0);

                rowHolder.titleLabel.setText(spannable);

                // A "geheimTutorial" value of "2" marks every code row orange.
                if (prefs.getString("geheimTutorial", "0").equals("2")) {
                    row.setBackgroundColor(context.getColor(R.color.geheimOrange));
                }

            }

            // With 6 labels and 3 codes, the short separator is hidden at positions 7 and 10; the
            // long separator is hidden on all these rows.
            if (position == labels.length + entries.size() - 2
                    || position == labels.length + entries.size() + 1) {
                rowHolder.shortSeparator.setVisibility(View.GONE);
            } else {
                rowHolder.shortSeparator.setVisibility(View.VISIBLE);
            }
            rowHolder.longSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Used for both header and footer rows; headerSeparator is looked up under the id
     * longSeparator.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        public TextView headerTitle;
        public View headerTop;
        public View headerSeparator;

        public HeaderHolder(View itemView) {
            super(itemView);

            headerTitle = (TextView) itemView.findViewById(R.id.headerTitle);
            headerTop = (View) itemView.findViewById(R.id.headerTop);
            headerSeparator = (View) itemView.findViewById(R.id.longSeparator);
        }

        /**
         * Title, top spacer and separator all come from the position and the enclosing adapter's
         * labels and entries. Positions below 4 show their label, labels.length + entries.size()
         * shows the upper-cased tutorial title, and entries.size() + 6 shows the footer text. Any
         * other position gets an empty title, so a recycled holder never keeps old text.
         */
        public static void bindHeader(HeaderHolder holder, int position) {
            if (position < 4) {
                holder.headerTitle.setText(holder.outer().labels[position]);
            } else if (position == holder.outer().labels.length + holder.outer().entries.size()) {
                holder.headerTitle.setText(holder.outer().context.getString(R.string.CODE_ANONYM_TEILEN_TUTORIAL).toUpperCase());
            } else if (position == holder.outer().entries.size() + 6) {
                holder.headerTitle.setText(holder.outer().context.getString(R.string.MEINE_CODES_FOOTER));
            } else {
                holder.headerTitle.setText("");
            }

            // The top spacer is shown for exactly the positions getItemViewType treats as footers.
            if (position == 2
                    || position == holder.outer().entries.size() + 6
                    || position == holder.outer().labels.length + holder.outer().entries.size() + 2) {
                holder.headerTop.setVisibility(View.VISIBLE);
            } else {
                holder.headerTop.setVisibility(View.GONE);
            }

            // The separator is shown for exactly the positions getItemViewType treats as headers.
            if (position == 0
                    || position == 3
                    || position == holder.outer().labels.length + holder.outer().entries.size()) {
                holder.headerSeparator.setVisibility(View.VISIBLE);
            } else {
                holder.headerSeparator.setVisibility(View.GONE);
            }
        }

        private CodeListAdapter outer() {
            return CodeListAdapter.this;
        }
    }

    /**
     * Each row registers itself for both clicks and long clicks, and reads the adapter's listener
     * fields at tap time.
     */
    public class CodeRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView titleLabel;
        public View shortSeparator;
        public View longSeparator;

        public CodeRowHolder(View itemView) {
            super(itemView);

            titleLabel = (TextView) itemView.findViewById(R.id.rowTitle);
            shortSeparator = (View) itemView.findViewById(R.id.shortSeparator);
            longSeparator = (View) itemView.findViewById(R.id.longSeparator);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is cast to SearchPeopleClickListener, so any other implementation
            // throws ClassCastException; its owner supplies the codes list, the preferences and
            // the click timestamp.
            CodeClickListener listener = rowClickListener;
            if (listener != null) {
                // If the holder is detached, the position is NO_POSITION (-1). -1 fails the
                // code-row range, is neither creation row, and can never equal the non-negative
                // tutorial position, so the tap has no effect.
                int position = getAdapterPosition();
                SearchPeopleClickListener searchListener = (SearchPeopleClickListener) listener;
                long now = SystemClock.elapsedRealtime();
                SearchPeople people = searchListener.owner;
                // ignore taps that follow each other within one second
                if (now - people.lastClickTime >= 1000) {
                    // The timestamp is renewed only for accepted taps: taps at 0 ms and 1200 ms
                    // are handled, and one at 800 ms is dropped.
                    people.lastClickTime = SystemClock.elapsedRealtime();
                    // Positions 4 through codes.size() + 3 are code rows. They index people.codes
                    // rather than the adapter's entries, so the two lists must keep the same
                    // order.
                    if (position <= people.codes.size() + 3 && position >= 4) {
                        ChatItem item = people.codes.get(position - 4);
                        Intent intent = new Intent(people, CodeVerwalten.class);
                        intent.putExtra("code", item.code);
                        intent.putExtra("name", item.name);
                        people.startActivity(intent);
                        people.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    } else if (position != people.codes.size() + 4 && position != people.codes.size() + 5) {
                        if (position == people.codes.size() + searchListener.labels.length + 1) {
                            if (people.prefs.getString("geheimTutorial", "0").equals("2")) {
                                SearchPeople.finishSecretTutorial(people);
                            } else {
                                people.showSecretTutorial();
                            }
                        }
                    } else if (people.codeHelper.hasNotice(people.context)) {
                        people.codeHelper.getNotice(people.context).show();
                    } else {
                        AlertDialog dialog;
                        // A requestState of 2 shows a wait dialog instead of creating; like the
                        // limit dialog, it returns without a dialog when the activity is
                        // finishing.
                        if (people.requestState == 2) {
                            if (people.isFinishing()) {
                                return;
                            }
                            dialog = new AlertDialog.Builder(people.context).create();
                            dialog.setTitle(people.getString(R.string.WARTE_));
                            dialog.setMessage(people.getString(R.string.CODE_WIRD_GERADE));
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SearchDismissClickListener(searchListener));
                        } else if (people.codes.size() < 1000) {
                            if (position == people.codes.size() + 4) {
                                people.generateRandomCode(4);
                                return;
                            }
                            if (position != people.codes.size() + 5) {
                                return;
                            }
                            dialog = new AlertDialog.Builder(people.context).create();
                            dialog.setTitle(people.getString(R.string.CODE_ERSTELLEN));
                            dialog.setMessage(people.getString(R.string.CODE_ERSTELLEN_TEXT));
                            EditText input = new EditText(people.context);
                            // Converts 20 dp to pixels, rounded by adding 0.5 before truncating: a
                            // density of 2.0 gives 40, and 2.625 gives 53.
                            int padding = (int) (people.getResources().getDisplayMetrics().density * 20.0F + 0.5F);
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            // Input is capped at 10 characters.
                            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            dialog.setView(input, padding, 0, padding, 0);
                            // The EditText is handed to SearchCodeDialogListener so the text is
                            // read when the user confirms.
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, people.getString(R.string.ERSTELLEN_), new SearchCodeDialogListener(searchListener, input));
                            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, people.getString(R.string.ABBRECHEN_), new SearchPeopleDismissListener2(searchListener));
                        } else {
                            if (people.isFinishing()) {
                                return;
                            }
                            dialog = new AlertDialog.Builder(people.context).create();
                            dialog.setTitle(people.getString(R.string.MAXIMUM_ERREICHT));
                            dialog.setMessage(people.getString(R.string.MAXIMUM_1000_CODES));
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SearchDismissClickListener(searchListener));
                        }
                        // Reached from the wait, custom-code and limit branches, each of which has
                        // built the dialog.
                        dialog.show();
                    }
                }
            }

        }

        @Override
        public boolean onLongClick(View v) {
            // The listener is cast to SearchPeopleAdapterCallback; its owner supplies the codes
            // list and strings for the delete dialog.
            CodeLongClickListener listener = rowLongClickListener;
            if (listener != null) {
                int position = getAdapterPosition();
                SearchPeopleAdapterCallback callback = (SearchPeopleAdapterCallback) listener;
                if (position <= callback.owner.codes.size() + 3 && !callback.owner.isFinishing()) {
                    AlertDialog dialog = new AlertDialog.Builder(callback.owner.context).create();
                    dialog.setTitle(callback.owner.getString(R.string.CODE_LOESCHEN));
                    dialog.setMessage(callback.owner.getString(R.string.CODE_WIRKLICH_LOESCHEN));
                    // The adapter position is passed to DeleteCodeListener, so it decides which
                    // code is removed once the user confirms.
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, callback.owner.getString(R.string.LOESCHEN_), new DeleteCodeListener(callback, position));
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, callback.owner.getString(R.string.ABBRECHEN_), new SearchPeopleDismissListener3(callback));
                    dialog.show();
                }
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * Attaches SearchEditorListener to the input so editor actions from the keyboard reach this
     * holder and the adapter.
     */
    public class FieldHolder extends RecyclerView.ViewHolder {

        public EditText input;
        public final CodeListAdapter adapter = CodeListAdapter.this;

        public FieldHolder(View itemView) {
            super(itemView);
            input = (EditText) itemView.findViewById(R.id.editText);
            input.setOnEditorActionListener(new SearchEditorListener(this, CodeListAdapter.this));
        }
    }

    public interface CodeListListener {

    }

    /** Redraws the fixed rows above the codes (titles, search field). */
    public void redrawTop() {
        notifyItemRangeChanged(0, 4);
    }

    public interface CodeClickListener {

    }

    public interface CodeLongClickListener {

    }

}
