/*
 * Backs a recycler list for choosing a code: a header row, one row per ChatItem code, two rows
 * that create a new code (automatic or custom), and a footer, so the count is codes.size() + 4.
 * Row holders pass taps and long presses to the ChooseCode activity reached through the assigned
 * listeners. The activity keeps its own codes list, last click time and saving state. The
 * adapter's list drives layout while the activity's list drives the click branches, so both must
 * hold the same number of codes for positions to match. The mode string picks the footer text.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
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

import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.ChooseCode;
import com.ixvebex.app.R;

import java.text.DateFormat;
import java.util.ArrayList;

public class CodeListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * Codes are shown from row 1, so code i sits at position i + 1.
     */
    public ArrayList<ChatItem> codes;
    public LayoutInflater inflater;
    /**
     * Both listeners stay null until assigned from outside. While null, taps do nothing and a long
     * press is still reported as consumed.
     */
    public LongClickListener longClickListener;
    public ClickListener clickListener;
    public String mode;

    /**
     * Marker type only; onLongClick casts the assigned instance to com.ixvebex.app.ClickListener
     * to reach the activity.
     */
    public interface LongClickListener {
    }

    /**
     * The assigned instance must be a ChooseCode.CodeClickListener, because onClick casts it to
     * reach the activity.
     */
    public interface ClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The resources argument is not kept; the inflater is built from the given context.
     */
    public CodeListAdapter2(Context context, ArrayList<ChatItem> codes, Resources resources, String mode) {
        this.context = context;
        this.codes = codes;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    /**
     * Used for both the header and footer layouts, so both are looked up by the same view ids.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View topSeparator;
        public View bottomSeparator;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.headerTitle);
            topSeparator = itemView.findViewById(R.id.headerTop);
            bottomSeparator = itemView.findViewById(R.id.longSeparator);

        }

        /**
         * Position 0 gets the uppercased CODE_AUSWAEHLEN title with only the bottom separator
         * shown. Any other position, in practice the footer, shows only the top separator.
         */
        public static void bindHeader(HeaderViewHolder holder, int i) {
            if (i == 0) {
                holder.title.setText(holder.owner().context.getString(R.string.CODE_AUSWAEHLEN).toUpperCase());
                holder.topSeparator.setVisibility(View.GONE);
                holder.bottomSeparator.setVisibility(View.VISIBLE);
            } else {
                holder.bottomSeparator.setVisibility(View.GONE);
                holder.topSeparator.setVisibility(View.VISIBLE);
                // Mode "0" picks CODE_AUSWAEHLEN_TEXT and any other mode except "4" picks
                // CODE_AUSWAEHLEN_TEXT2, each with a trailing newline. In mode "4" the footer
                // keeps the text its layout provides.
                if (!holder.owner().mode.equals("4")) {
                    if (holder.owner().mode.equals("0")) {
                        holder.title.setText(holder.owner().context.getString(R.string.CODE_AUSWAEHLEN_TEXT) + "\n");
                    } else {
                        holder.title.setText(holder.owner().context.getString(R.string.CODE_AUSWAEHLEN_TEXT2) + "\n");
                    }
                }
            }
        }
        private CodeListAdapter2 owner() {
            return CodeListAdapter2.this;
        }
    }

    /**
     * Holds code rows and both create rows; the click handlers tell them apart by position.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView title;
        public View shortSeparator;
        public View bottomSeparator;

        public RowViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.rowTitle);
            shortSeparator = itemView.findViewById(R.id.shortSeparator);
            bottomSeparator = itemView.findViewById(R.id.longSeparator);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // During layout changes getAdapterPosition can be -1 (NO_POSITION). -1 fails every
                // position test below, so such a tap is ignored.
                int position = getAdapterPosition();
                ChooseCode.CodeClickListener codeClickListener = (ChooseCode.CodeClickListener) clickListener;
                ChooseCode chooseCode = codeClickListener.owner;
                long now = SystemClock.elapsedRealtime();
                // Ignore clicks that follow each other within a second.
                if (now - chooseCode.lastClickTime >= 1000L) {
                    // The time is stamped before branching, so even a tap that only opens a dialog
                    // starts the window. With taps at 5,000, 5,600 and 6,000 ms, the second is
                    // ignored and the third is accepted.
                    chooseCode.lastClickTime = SystemClock.elapsedRealtime();
                    // With 3 codes, positions 1 to 3 select a code and 4 and 5 are the create
                    // rows. Position 0 (header) and 6 (footer) never reach here.
                    if (position <= chooseCode.codes.size() && position > 0) {
                        ChooseCode.selectCode(chooseCode, position);
                    } else if (position == chooseCode.codes.size() + 1 || position == chooseCode.codes.size() + 2) {
                        // A pending notice from the helper takes precedence over every create
                        // action.
                        if (chooseCode.helper.hasNotice(chooseCode.context)) {
                            chooseCode.helper.getNotice(chooseCode.context).show();
                        } else {
                            androidx.appcompat.app.AlertDialog dialog;
                            // While saving equals 2, neither create row acts; a wait dialog is
                            // shown instead.
                            if (chooseCode.saving == 2) {
                                // Dialogs are not shown on a finishing activity, where attaching a
                                // window can fail.
                                if (chooseCode.isFinishing()) {
                                    return;
                                }
                                dialog = new androidx.appcompat.app.AlertDialog.Builder(chooseCode).create();
                                dialog.setTitle(chooseCode.getString(R.string.WARTE_));
                                dialog.setMessage(chooseCode.getString(R.string.CODE_WIRD_GERADE));
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ChooseCodeDismissListener2(codeClickListener));
                            } else if (chooseCode.codes.size() < 1000) {
                                if (position == chooseCode.codes.size() + 1) {
                                    // The first create row generates a code immediately, passing
                                    // 4, without any dialog.
                                    ChooseCode.generateRandomCode(chooseCode, 4);
                                    return;
                                }
                                if (position != chooseCode.codes.size() + 2) {
                                    return;
                                }
                                dialog = new androidx.appcompat.app.AlertDialog.Builder(chooseCode).create();
                                dialog.setTitle(chooseCode.getString(R.string.CODE_ERSTELLEN));
                                dialog.setMessage(chooseCode.getString(R.string.CODE_ERSTELLEN_TEXT));
                                EditText text = new EditText(chooseCode.context);
                                // Converts 20 dp to pixels with rounding. At density 2.0 this
                                // gives (int) 40.5 = 40 px of side padding.
                                int padding = (int) (chooseCode.getResources().getDisplayMetrics().density * 20.0F + 0.5F);
                                text.setInputType(InputType.TYPE_CLASS_TEXT);
                                // Input is limited to 10 characters as typed. ChooseCodeOkListener
                                // gets the EditText so it can read the entered text when the
                                // positive button is pressed.
                                text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                dialog.setView(text, padding, 0, padding, 0);
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, chooseCode.getString(R.string.ERSTELLEN_), new ChooseCodeOkListener(codeClickListener, text));
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, chooseCode.getString(R.string.ABBRECHEN_), new ChooseCodeDismissListener(codeClickListener));
                            } else {
                                if (chooseCode.isFinishing()) {
                                    return;
                                }
                                dialog = new androidx.appcompat.app.AlertDialog.Builder(chooseCode).create();
                                dialog.setTitle(chooseCode.getString(R.string.MAXIMUM_ERREICHT));
                                dialog.setMessage(chooseCode.getString(R.string.MAXIMUM_1000_CODES));
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ChooseCodeDismissListener2(codeClickListener));
                            }
                            // The wait, create and maximum branches all end here; the automatic
                            // create branch returned earlier.
                            dialog.show();
                        }
                    }
                }
            }
        }

        /**
         * Always returns true, so the long press is consumed and no ordinary click follows, even
         * when nothing happens.
         */
        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                int position = getAdapterPosition();
                com.ixvebex.app.ClickListener codeLongClickListener = (com.ixvebex.app.ClickListener) longClickListener;
                ChooseCode chooseCode = codeLongClickListener.chooseCode;
                // Create rows sit at codes.size() + 1 and + 2 and fail this test, so a long press
                // on them does nothing.
                if (position <= chooseCode.codes.size()) {
                    // Outside invite mode "4", a long press selects the code like a tap but skips
                    // the one-second guard. In mode "4" it asks for confirmation, and
                    // CodeDeleteListener receives the row position.
                    if (!chooseCode.inviteMode.equals("4")) {
                        ChooseCode.selectCode(chooseCode, position);
                    } else if (!chooseCode.isFinishing()) {
                        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(chooseCode).create();
                        dialog.setTitle(chooseCode.getString(R.string.CODE_LOESCHEN));
                        dialog.setMessage(chooseCode.getString(R.string.CODE_WIRKLICH_LOESCHEN));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, chooseCode.getString(R.string.LOESCHEN_), new CodeDeleteListener(codeLongClickListener, position));
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, chooseCode.getString(R.string.ABBRECHEN_), new ChooseCodeDismissListener3(codeLongClickListener));
                        dialog.show();
                    }
                }
            }
            return true;
        }

        private CodeListAdapter2 owner() {
            return CodeListAdapter2.this;
        }
    }

    // Row 0 is the header and the last row the footer; the two rows after the codes create a new code.
    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header, 2 the footer and 0 every other row. With 3 codes, position 6 is
        // the footer and positions 1 to 5 are type 0.
        if (position == 0) {
            return 1;
        } else if (position == codes.size() + 3) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // Header, two create rows and footer add four rows, so an empty code list still shows 4
        // rows.
        return codes.size() + 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer inflate different layouts but share HeaderViewHolder.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.row_header, parent, false);
            return new HeaderViewHolder(view);
        }  else if (viewType == 2) {
            View view = inflater.inflate(R.layout.row_footer, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.row_main, parent, false);
            return new RowViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the position, so the casts below follow the same split as
        // onCreateViewHolder.
        int viewType = getItemViewType(position);
        if (viewType == 1 || viewType == 2) {
            HeaderViewHolder.bindHeader((HeaderViewHolder) holder, position);
        } else if (viewType == 0) {
            RowViewHolder viewHolder = (RowViewHolder) holder;
            if (position == viewHolder.owner().codes.size()+1) {
                viewHolder.title.setText(viewHolder.owner().context.getString(R.string.AUTOMATISCHEN_CODE_ERSTELLEN));
            } else if (position == viewHolder.owner().codes.size()+2) {
                viewHolder.title.setText(viewHolder.owner().context.getString(R.string.EIGENEN_CODE_ERSTELLEN));
            } else {
                // Code rows read codes.get(position - 1), because row 0 is the header.
                ChatItem code = viewHolder.owner().codes.get(position - 1);

                DateFormat df;
                // Short date and short time in the device's default locale.
                df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                String date = df.format(code.date);

                // The spans split at code.name.length(). For a 4-character name, characters 0 to 3
                // are black and bold, and the two spaces and the date from index 4 onward are
                // gray.
                String codeTitle = code.name + "  " + date;

                SpannableString spannable = new SpannableString(codeTitle);
                spannable.setSpan(new ForegroundColorSpan(viewHolder.owner().context.getColor(R.color.black)), 0, code.name.length(), 0);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, code.name.length(), 0);
                spannable.setSpan(new ForegroundColorSpan(viewHolder.owner().context.getColor(R.color.gray)), code.name.length(), codeTitle.length(), 0);

                viewHolder.title.setText(spannable);
            }
            // The short separator is hidden only under the last create row, just above the footer;
            // the long bottom separator is hidden on every row.
            if (position == viewHolder.owner().codes.size()+2) {
                viewHolder.shortSeparator.setVisibility(View.GONE);
            } else {
                viewHolder.shortSeparator.setVisibility(View.VISIBLE);
            }
            viewHolder.bottomSeparator.setVisibility(View.GONE);
        }
    }
}
