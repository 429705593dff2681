/*
 * Handles a tap on a language row in a list with two sections: favorites at positions 1 to
 * favoriteItems.size(), then items starting two positions after the last favorite. It clears the
 * old highlights in both sections, highlights the tapped row and stores its code as
 * "feedLanguage". It then highlights the same language in the other section if that section lists
 * it. The adapter's selectedPosition and selectedFavoritePosition hold the highlighted positions,
 * with 0 meaning none.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.R;

import java.util.ArrayList;

public class FeedRowClickListener implements View.OnClickListener {

    /**
     * The adapter is reached through holder.adapter; the constructor's adapter argument is not
     * kept.
     */
    public final LanguageAdapter.LanguageViewHolder holder;

    public FeedRowClickListener(final LanguageAdapter.LanguageViewHolder holder, final LanguageAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        // Tapping a row that is already highlighted in either section does nothing.
        if(holder.adapter.selectedPosition != holder.f() && holder.adapter.selectedFavoritePosition != holder.f()) {

            ArrayList<ChatItem> list = holder.adapter.items;
            int selectedPos = holder.adapter.selectedPosition;
            int selectedFaPos = holder.adapter.selectedFavoritePosition;
            // Example: with 3 favorites, position 7 maps to items index 7 - 3 - 2 = 2, and
            // position 2 maps to favoriteItems index 1.
            int rowIndex = holder.f() - holder.adapter.favoriteItems.size() - 2;
            // Rows above the second header belong to the favorites section
            if(holder.f() < holder.adapter.favoriteItems.size() + 1) {
                list = holder.adapter.favoriteItems;
                selectedPos = holder.adapter.selectedFavoritePosition;
                // The swap only changes which old highlight is cleared first; both are cleared
                // either way.
                selectedFaPos = holder.adapter.selectedPosition;
                rowIndex = holder.f() - 1;
            }
            // findViewHolderForAdapterPosition returns null for rows not currently laid out, so
            // old highlights that are off screen are not restyled here.
            if(selectedPos != 0) {
                RecyclerView.ViewHolder viewHolder = holder.adapter.recyclerView.findViewHolderForAdapterPosition(selectedPos);
                if(viewHolder != null) {
                    TextView title = viewHolder.itemView.findViewById(R.id.rowTitle);
                    ConstraintLayout background = viewHolder.itemView.findViewById(R.id.radiusView);
                    LanguageAdapter.applyNotSelectedStyle(holder.adapter, title, background, selectedPos);
                }
            }
            if(selectedFaPos != 0) {
                RecyclerView.ViewHolder viewHolder = holder.adapter.recyclerView.findViewHolderForAdapterPosition(selectedFaPos);
                if(viewHolder != null) {
                    TextView title = viewHolder.itemView.findViewById(R.id.rowTitle);
                    ConstraintLayout background = viewHolder.itemView.findViewById(R.id.radiusView);
                    LanguageAdapter.applyNotSelectedStyle(holder.adapter, title, background, selectedFaPos);
                }
            }
            TextView title = view.findViewById(R.id.rowTitle);
            ConstraintLayout background = view.findViewById(R.id.radiusView);
            LanguageAdapter.applySelectedStyle(holder.adapter, title, background, holder.f());
            ChatItem chatLanguage = list.get(rowIndex);
            // apply writes the preference asynchronously, so the call does not block the click.
            holder.adapter.prefs.edit().putString("feedLanguage", chatLanguage.code).apply();
            if(holder.f() < holder.adapter.favoriteItems.size() + 1) {
                holder.adapter.selectedFavoritePosition = holder.f();
                ArrayList<String> labels = new ArrayList<>();
                for(ChatItem listItem : holder.adapter.items) {
                    labels.add(listItem.code);
                }
                if(labels.contains(chatLanguage.code)) {
                    // Example: with 2 favorites and items codes [de, en, fr], tapping the favorite
                    // en finds index 1 and highlights position 1 + 2 + 2 = 5.
                    int newRowIndex = labels.indexOf(chatLanguage.code) + holder.adapter.favoriteItems.size() + 2;
                    RecyclerView.ViewHolder viewHolder = holder.adapter.recyclerView.findViewHolderForAdapterPosition(newRowIndex);
                    if(viewHolder != null) {
                        title = viewHolder.itemView.findViewById(R.id.rowTitle);
                        background = viewHolder.itemView.findViewById(R.id.radiusView);
                        LanguageAdapter.applySelectedStyle(holder.adapter, title, background, newRowIndex);
                        holder.adapter.selectedPosition = newRowIndex;
                    } else {
                        // If the mirror row is off screen, 0 is recorded, so no highlight is
                        // tracked for that section.
                        holder.adapter.selectedPosition = 0;
                    }
                } else {
                    holder.adapter.selectedPosition = 0;
                }
            } else {
                holder.adapter.selectedPosition = holder.f();
                ArrayList<String> labels = new ArrayList<>();
                for(ChatItem listItem : holder.adapter.favoriteItems) {
                    labels.add(listItem.code);
                }
                if(labels.contains(chatLanguage.code)) {
                    // Favorites start at position 1, so index i in favoriteItems sits at position
                    // i + 1.
                    int newRowIndex = labels.indexOf(chatLanguage.code) + 1;
                    RecyclerView.ViewHolder viewHolder = holder.adapter.recyclerView.findViewHolderForAdapterPosition(newRowIndex);
                    if(viewHolder != null) {
                        title = viewHolder.itemView.findViewById(R.id.rowTitle);
                        background = viewHolder.itemView.findViewById(R.id.radiusView);
                        LanguageAdapter.applySelectedStyle(holder.adapter, title, background, newRowIndex);
                        holder.adapter.selectedFavoritePosition = newRowIndex;
                    } else {
                        holder.adapter.selectedFavoritePosition = 0;
                    }
                } else {
                    holder.adapter.selectedFavoritePosition = 0;
                }
            }
        }
    }
}
