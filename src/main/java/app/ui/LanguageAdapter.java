/*
 * Feeds a RecyclerView with two lists of languages, favorites and the rest, separated by header
 * rows: one at the top, one between the lists and one after the last item. getItemViewType maps
 * each position to a header, favorite or normal row, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. Binding highlights the row whose code equals the
 * "feedLanguage" preference (default "en") and records that row's position in
 * selectedFavoritePosition or selectedPosition. The static style helpers recolor a row on demand,
 * picking the favorite or normal background family from the position.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.FeedLanguage;
import com.ixvebex.app.R;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Positions of the last bound highlighted rows. Both start at 0, which is a header position,
     * and change only when a matching row is bound.
     */
    public int selectedPosition = 0;
    public int selectedFavoritePosition = 0;

    public RecyclerView recyclerView;

    public final Context context;
    public LayoutInflater inflater;
    public SharedPreferences prefs;
    public ArrayList<ChatItem> favoriteItems;
    public ArrayList<ChatItem> items;
    public OnLanguageClickListener listener;

    /**
     * Stores the given lists themselves, not copies, so outside changes to them appear after a
     * notify call.
     */
    public LanguageAdapter(Context context, SharedPreferences prefs, ArrayList<ChatItem> items, ArrayList<ChatItem> favoriteItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.prefs = prefs;
        this.items = items;
        this.favoriteItems = favoriteItems;
    }

    /**
     * Has no methods; LanguageViewHolder.onClick casts the stored listener to
     * FeedLanguage.LanguageClickHandler, so any other implementation makes that cast throw.
     */
    public interface OnLanguageClickListener {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Type 1 uses the favorite layout and type 2 the header layout. Favorites and normal rows
        // share LanguageViewHolder; only headers get HeaderViewHolder.
        if (viewType == 1) {
            v = inflater.inflate(R.layout.row_criteria_favorite, parent,
                    false);
        } else if (viewType == 2) {
            v = inflater.inflate(R.layout.row_criteria_header, parent,
                    false);
            return new HeaderViewHolder(v);
        } else {
            v = inflater.inflate(R.layout.row_criteria, parent,
                    false);
        }
        return new LanguageViewHolder(v);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {

        // With 3 favorites and 5 items, position 0 is a header, 1 to 3 are favorites, 4 is a
        // header, 5 to 9 are normal rows and 10 is the closing header. That gives 3 + 5 + 3 = 11
        // rows, matching getItemCount.
        if (position > 0 && position < favoriteItems.size() + 1) {
            return 1;
        } else if (position == 0 || position == favoriteItems.size() + 1 || position == favoriteItems.size() + items.size() + 2) {
            return 2;
        } else {
            return 0;
        }
    }

    //Both lists plus the three header rows
    @Override
    public int getItemCount() {
        return favoriteItems.size() + items.size() + 3;
    }

    /**
     * Recolors a row as selected: white title, plus the favorite background when position is below
     * favoriteItems.size() + 1 and the normal selected background otherwise.
     */
    public static void applySelectedStyle(LanguageAdapter adapter, TextView title, ConstraintLayout wholeLabel, int position) {
        title.setTextColor(adapter.context.getColor(R.color.white));

        Drawable drawable;
        if (position < adapter.favoriteItems.size() + 1) {
            drawable = adapter.context.getDrawable(R.drawable.criteria_selected_favorite);
        } else {
            drawable = adapter.context.getDrawable(R.drawable.criteria_selected);
        }
        wholeLabel.setBackground(drawable);
    }

    /**
     * Mirror of applySelectedStyle with gray text and the not-selected backgrounds, chosen by the
     * same position test.
     */
    public static void applyNotSelectedStyle(LanguageAdapter adapter, TextView title, ConstraintLayout wholeLabel, int position) {
        title.setTextColor(adapter.context.getColor(R.color.gray));

        Drawable drawable;
        if (position < adapter.favoriteItems.size() + 1) {
            drawable = adapter.context.getDrawable(R.drawable.criteria_not_selected_favorite);
        } else {
            drawable = adapter.context.getDrawable(R.drawable.criteria_not_selected);

        }
        wholeLabel.setBackground(drawable);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            HeaderViewHolder hHolder = (HeaderViewHolder) holder;
            // Header heights are given in dp and converted to pixels with the screen density. The
            // header between the lists gets 20 dp and the outer ones 10 dp, so on a density-2.0
            // screen that is 40 px and 20 px.
            float scale = hHolder.adapter.context.getResources().getDisplayMetrics().density;
            int heightDp;
            if (position == favoriteItems.size() + 1) {
                heightDp = 20;
            } else {
                heightDp = 10;
            }
            hHolder.headerLayout.getLayoutParams().height = (int) (heightDp * scale);
        } else {
            LanguageViewHolder lHolder = (LanguageViewHolder) holder;
            ChatItem item;
            // Favorites are offset by the top header, so position 1 is favoriteItems[0]. Normal
            // items are offset by both earlier headers, so with 3 favorites position 5 is items[5
            // - 3 - 2] = items[0].
            if (position < favoriteItems.size() + 1) {
                item = favoriteItems.get(position - 1);
            } else {
                item = items.get(position - favoriteItems.size() - 2);
            }
            lHolder.titleView.setText(item.name);
            Drawable drawable;
            if (position < favoriteItems.size() + 1) {
                // The preference is read on every bind, so changing "feedLanguage" and notifying
                // the adapter is enough to move the highlight.
                drawable = lHolder.adapter.prefs.getString("feedLanguage", "en").equals(item.code) ? context.getDrawable(R.drawable.criteria_selected_favorite) : context.getDrawable(R.drawable.criteria_not_selected_favorite);
            } else {
                drawable = lHolder.adapter.prefs.getString("feedLanguage", "en").equals(item.code) ? context.getDrawable(R.drawable.criteria_selected) : context.getDrawable(R.drawable.criteria_not_selected);
            }
            // Only a matching row writes a stored position; rows that no longer match leave the
            // previous value in place.
            if (lHolder.adapter.prefs.getString("feedLanguage", "en").equals(item.code)) {
                if (position < favoriteItems.size() + 1) {
                    selectedFavoritePosition = position;
                } else {
                    selectedPosition = position;
                }
                lHolder.titleView.setTextColor(context.getColor(R.color.white));
            } else {
                lHolder.titleView.setTextColor(context.getColor(R.color.gray));
            }
            lHolder.radiusLayout.setBackground(drawable);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        //Bekommt Zugriff auf den adapter
        final LanguageAdapter adapter = LanguageAdapter.this;

        public ConstraintLayout headerLayout;

        HeaderViewHolder(View view) {
            super(view);
            headerLayout = view.findViewById(R.id.constraintLayout);
        }
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //Bekommt Zugriff auf den adapter
        final LanguageAdapter adapter = LanguageAdapter.this;

        //UI
        public TextView titleView;
        public ConstraintLayout radiusLayout;

        LanguageViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.rowTitle);
            radiusLayout = view.findViewById(R.id.radiusView);
            // Row taps are routed to a FeedRowClickListener built from this holder and the
            // adapter, not to this holder's own onClick.
            view.setOnClickListener(new FeedRowClickListener(this, LanguageAdapter.this));
        }

        /**
         * Current adapter position, or RecyclerView.NO_POSITION (-1) while the row is being
         * removed or a layout is pending.
         */
        public int f() { return getAdapterPosition(); }

        @Override
        public void onClick(View view) {
            // Refreshes the tapped row in the feed language screen
            if (listener != null) {
                // The adapter position indexes the screen's allLanguages list directly, with no
                // header offset, and that same position is then redrawn in the screen's adapter.
                int position = f();
                FeedLanguage.LanguageClickHandler handler = (FeedLanguage.LanguageClickHandler) listener;
                ChatItem item = handler.feedLanguage.allLanguages.get(position);
                handler.feedLanguage.adapter.notifyItemChanged(position);
            }
        }
    }
}
