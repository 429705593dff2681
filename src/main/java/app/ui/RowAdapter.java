/*
 * Lays out a fixed-shape list in a RecyclerView around two variable blocks of ChatItem rows.
 * getItemViewType turns each position into a header, footer, button or plain row from count and
 * the size of sharedPosts, and onCreateViewHolder inflates the matching holder. onBindViewHolder
 * fills it from mData, string resources, the details map and the two post lists. Row and button
 * clicks go to listener with the adapter position. count, mData and the lists are read on every
 * bind, so they must agree with each other.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.PrefHelper;

import com.ixvebex.app.CodeVerwalten;
import com.ixvebex.app.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * With S = max(sharedPosts.size(), 1), own-post rows occupy S + 8 to count - 8, so a count of
     * S + max(own, 1) + 15 gives each own post one row. For example, 2 shared and 3 own posts give
     * 20: shared rows at 6 and 7, own rows at 10 to 12, the creation-date row at 15 and the button
     * at 18.
     */
    public int count;
    public final Context context;
    /**
     * Must map "t" to a value whose string form parses as a long of epoch milliseconds; the
     * creation-date row reads it.
     */
    public HashMap<String, Object> details;
    public LayoutInflater inflater;
    public ArrayList<ChatItem> itsOwnPosts;
    /**
     * When set, this must be a CodeVerwalten.RowClickHandler, because the click handlers cast it;
     * null disables clicks.
     */
    public OnRowClickListener listener;
    /**
     * Indices 0 to 5, 8, 9 and 10 are read as labels, so the array needs at least 11 entries.
     */
    public String[] mData;
    public SharedPreferences prefs;
    public ArrayList<ChatItem> sharedPosts;

    public class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View longSeparator;
        public View shortSeparator;
        public TextView titleView;

        private RowHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.rowTitle);
            this.shortSeparator = view.findViewById(R.id.shortSeparator);
            this.longSeparator = view.findViewById(R.id.longSeparator);
            view.setOnClickListener(this);
        }

        /**
         * Forwards the click with getAdapterPosition; nothing happens while listener is null.
         */
        @Override
        public void onClick(View view) {
            if (RowAdapter.this.listener != null) {
                ((CodeVerwalten.RowClickHandler) RowAdapter.this.listener).onRowClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Header and footer holders use the same view ids; binding shows the long separator for
     * headers and the top view for footers.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        public View longSeparator;
        public View topView;
        public TextView titleView;

        private HeaderHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.headerTitle);
            this.topView = view.findViewById(R.id.headerTop);
            this.longSeparator = view.findViewById(R.id.longSeparator);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        public static final int DEFAULT_FOOTER_MARGIN_RESET = 0;
        public View longSeparator;
        public View topView;
        public TextView titleView;

        private FooterHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.headerTitle);
            this.topView = view.findViewById(R.id.headerTop);
            this.longSeparator = view.findViewById(R.id.longSeparator);
        }
    }

    public class ButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView label;

        private ButtonHolder(View view) {
            super(view);
            this.label = (TextView) view.findViewById(R.id.textView1);
            // Button text is always red and is set once, at creation.
            this.label.setTextColor(Color.rgb(255, 0, 0));
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (RowAdapter.this.listener != null) {
                ((CodeVerwalten.RowClickHandler) RowAdapter.this.listener).onRowClick(view, getAdapterPosition());
            }
        }
    }

    public interface OnRowClickListener {
    }

    /**
     * The lists and map are kept by reference, so later changes to them show on the next bind.
     */
    public RowAdapter(Context context, String[] strArr, HashMap<String, Object> hashMap, ArrayList<ChatItem> arrayList,
            ArrayList<ChatItem> arrayList2, int i, SharedPreferences sharedPreferences) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mData = strArr;
        this.details = hashMap;
        this.itsOwnPosts = arrayList;
        this.sharedPosts = arrayList2;
        this.count = i;
        this.prefs = sharedPreferences;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 1) {
            return new HeaderHolder(this.inflater.inflate(R.layout.row_header, viewGroup, false));
        }
        if (i == 2) {
            return new FooterHolder(this.inflater.inflate(R.layout.row_footer, viewGroup, false));
        }
        if (i == 0) {
            return new RowHolder(this.inflater.inflate(R.layout.row_main, viewGroup, false));
        }
        // Any view type other than 0, 1 or 2 gets a ButtonHolder.
        return new ButtonHolder(this.inflater.inflate(R.layout.row_button, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder b0Var, int i) {
        int itemViewType = getItemViewType(i);
        if (itemViewType == 1) {
            HeaderHolder headerHolder = (HeaderHolder) b0Var;
            // Pixel sizes come from PrefHelper.dimensionToPixels: 15 for the left margin, 10 and
            // 28 for the top margin, and 23 for the header height.
            int b = (int) PrefHelper.dimensionToPixels(this.context, 1, 15.0f);
            int b2 = (int) PrefHelper.dimensionToPixels(this.context, 1, 10.0f);
            int b3 = (int) PrefHelper.dimensionToPixels(this.context, 1, 23.0f);
            int b4 = (int) PrefHelper.dimensionToPixels(this.context, 1, 28.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, b3);
            // Positions 0 and 5 open the list and the shared block and get the larger top margin;
            // 0 shows mData[0], and 5 shows the EINGEGEBEN_VON string in upper case.
            if (i == 0 || i == 5) {
                if (i == 0) {
                    headerHolder.titleView.setText(this.mData[i]);
                } else {
                    headerHolder.titleView.setText(this.context.getString(R.string.EINGEGEBEN_VON).toUpperCase());
                }
                layoutParams.setMargins(b, b4, 0, 0);
            } else {
                TextView textView;
                String str2;
                int i2 = this.count;
                // The remaining headers are count - 3 with mData[8] and count - 6 with mData[5]; S
                // + 7 falls to the final else and shows ANONYM_GETEILT_MIT.
                if (i == i2 - 3) {
                    textView = headerHolder.titleView;
                    str2 = this.mData[8];
                } else if (i == i2 - 6) {
                    textView = headerHolder.titleView;
                    str2 = this.mData[5];
                } else {
                    textView = headerHolder.titleView;
                    str2 = this.context.getString(R.string.ANONYM_GETEILT_MIT).toUpperCase();
                }
                textView.setText(str2);
                layoutParams.setMargins(b, b2, 0, 0);
            }
            headerHolder.titleView.setLayoutParams(layoutParams);
            // 8 and 0 are View.GONE and View.VISIBLE: headers hide the top view and show the long
            // separator, and footers do the reverse.
            headerHolder.topView.setVisibility(8);
            headerHolder.longSeparator.setVisibility(0);
        } else if (itemViewType == 2) {
            FooterHolder footerHolder = (FooterHolder) b0Var;
            int i3 = FooterHolder.DEFAULT_FOOTER_MARGIN_RESET;
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
            int b5 = (int) PrefHelper.dimensionToPixels(this.context, 1, 4.0f);
            int b6 = (int) PrefHelper.dimensionToPixels(this.context, 1, 10.0f);
            int b7 = (int) PrefHelper.dimensionToPixels(this.context, 1, 15.0f);
            // The last position is checked before 4; the other footers at S + 6, count - 7 and
            // count - 4 are blank and get no top margin.
            if (i == this.count - 1) {
                footerHolder.titleView.setText(this.mData[10]);
                layoutParams2.setMargins(b7, b5, b6, 0);
            } else if (i == 4) {
                footerHolder.titleView.setText(this.mData[4]);
                layoutParams2.setMargins(b7, b5, b6, 0);
            } else {
                footerHolder.titleView.setText("");
                layoutParams2.setMargins(b7, 0, b6, 0);
            }
            footerHolder.titleView.setLayoutParams(layoutParams2);
            footerHolder.topView.setVisibility(0);
            footerHolder.longSeparator.setVisibility(8);
        } else if (itemViewType == 0) {
            RowHolder rowHolder = (RowHolder) b0Var;
            View view = rowHolder.itemView;
            // The background is reset on every bind because a recycled holder may still carry the
            // orange highlight.
            view.setBackgroundColor(this.context.getColor(R.color.white));
            if (i == 1 || i == 2 || i == 3) {
                rowHolder.titleView.setText(this.mData[i]);
                // Position 2 is highlighted only while "geheimTutorial" is "2".
                if (this.prefs.getString("geheimTutorial", "0").equals("2") && i == 2) {
                    view.setBackgroundColor(this.context.getColor(R.color.geheimOrange));
                }
            } else {
                if (i == this.count - 5) {
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeInMillis(Long.parseLong(String.valueOf(this.details.get("t"))));
                    // DateFormat style 1 is LONG and 3 is SHORT, so the date is long and the time
                    // short.
                    String str3 = DateFormat.getDateTimeInstance(1, 3).format(instance.getTime());
                    rowHolder.titleView.setText(this.context.getString(R.string.ERSTELLT_AM, new Object[]{str3}));
                } else {
                    TextView textView2;
                    int i5;
                    String name;
                    String text;
                    SpannableString spannableString;
                    ForegroundColorSpan foregroundColorSpan;
                    // Positions 6 to S + 5 are shared rows; every other row reaching this branch
                    // belongs to the own-post block.
                    if (i <= 5 || i > Math.max(this.sharedPosts.size(), 1) + 5) {
                        if (this.itsOwnPosts.size() != 0) {
                            // Own posts start after the shared block, its footer and the following header
                            ChatItem v = this.itsOwnPosts.get(i - Math.max(this.sharedPosts.size(), 1) - 8);
                            // Own rows show userId followed by a short date and time, and shared
                            // rows show name, age and gender; in both, the first name.length()
                            // characters are black and bold and the rest gray.
                            name = v.userId;
                            text = PrefHelper.concat(name, PrefHelper.newBuilder("  ")
                                    .append(DateFormat.getDateTimeInstance(3, 3).format(v.date)).toString());
                            spannableString = new SpannableString(text);
                            spannableString.setSpan(new ForegroundColorSpan(this.context.getColor(R.color.black)), 0, name.length(), 0);
                            spannableString.setSpan(new StyleSpan(1), 0, name.length(), 0);
                            foregroundColorSpan = new ForegroundColorSpan(this.context.getColor(R.color.gray));
                            spannableString.setSpan(foregroundColorSpan, name.length(), text.length(), 0);
                            rowHolder.titleView.setText(spannableString);
                        } else {
                            // With no own posts, the single own row shows
                            // NOCH_NICHT_ANONYM_GETEILT.
                            textView2 = rowHolder.titleView;
                            i5 = R.string.NOCH_NICHT_ANONYM_GETEILT;
                            textView2.setText(this.context.getString(i5));
                        }
                    } else if (this.sharedPosts.size() != 0) {
                        // Shared row i shows sharedPosts[i - 6]; with an empty list S is 1, so
                        // only position 6 exists and it shows VON_NIEMANDEM_EINGEGEBEN.
                        ChatItem v2 = this.sharedPosts.get(i - 6);
                        name = v2.name;
                        text = PrefHelper.concat(name, PrefHelper.newBuilder("  ").append(v2.age).append(v2.gender).toString());
                        spannableString = new SpannableString(text);
                        spannableString.setSpan(new ForegroundColorSpan(this.context.getColor(R.color.black)), 0, name.length(), 0);
                        spannableString.setSpan(new StyleSpan(1), 0, name.length(), 0);
                        foregroundColorSpan = new ForegroundColorSpan(this.context.getColor(R.color.gray));
                        spannableString.setSpan(foregroundColorSpan, name.length(), text.length(), 0);
                        rowHolder.titleView.setText(spannableString);
                    } else {
                        textView2 = rowHolder.titleView;
                        i5 = R.string.VON_NIEMANDEM_EINGEGEBEN;
                        textView2.setText(this.context.getString(i5));
                    }
                }
            }
            // The short separator is hidden on the last row of each block (3, S + 5, count - 8 and
            // count - 5), and each of these rows is followed by a footer.
            if (i == 3 || i == Math.max(this.sharedPosts.size(), 1) + 5 || i == this.count - 8 || i == this.count - 5) {
                rowHolder.shortSeparator.setVisibility(8);
            } else {
                rowHolder.shortSeparator.setVisibility(0);
            }
            // Plain rows never show the long separator.
            rowHolder.longSeparator.setVisibility(8);
        } else if (itemViewType == 3) {
            ((ButtonHolder) b0Var).label.setText(this.mData[9]);
        }
    }

    // 1 = header, 2 = footer, 3 = button, 0 = regular row
    @Override
    public int getItemViewType(int i) {
        // The shared block shifts every later slot; with no shared posts S is 1, so the block
        // still takes one position.
        if (i == 0 || i == 5 || i == Math.max(this.sharedPosts.size(), 1) + 7 || i == this.count - 6 || i == this.count - 3) {
            return 1;
        }
        if (i == 4 || i == Math.max(this.sharedPosts.size(), 1) + 6 || i == this.count - 7 || i == this.count - 4 || i == this.count - 1) {
            return 2;
        }
        // count - 2 is the only button position.
        return i == this.count - 2 ? 3 : 0;
    }

    @Override
    public int getItemCount() {
        return this.count;
    }
}
