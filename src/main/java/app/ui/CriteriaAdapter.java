/*
 * RecyclerView adapter that shows each item's name in a row and styles the row as selected or not,
 * depending on whether the item's code is in selectedKeys. Every row is inflated from one layout
 * with a single view type. A tap on a row reports its adapter position to itemClickListener when
 * one is set. Both lists are kept by reference, so changes to items or selectedKeys appear only
 * after the caller notifies the adapter.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.R;

import java.util.ArrayList;

public class CriteriaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CriteriaViewHolder viewHolder = (CriteriaViewHolder) holder;
        ChatItem item = items.get(position);

        viewHolder.titleView.setText(item.name);

        // Membership decides the style: an item with code "a" and selectedKeys ["a"] gets white
        // text on criteria_selected, otherwise gray text on criteria_not_selected. Both branches
        // set both properties, so a recycled row never keeps a previous row's look.
        if (selectedKeys.contains(item.code)) {
            viewHolder.titleView.setTextColor(context.getColor(R.color.white));
            viewHolder.radiusView.setBackground(context.getDrawable(R.drawable.criteria_selected));
        } else {
            viewHolder.titleView.setTextColor(context.getColor(R.color.gray));
            viewHolder.radiusView.setBackground(context.getDrawable(R.drawable.criteria_not_selected));
        }
    }

    public final Context context;
    public LayoutInflater inflater;
    public ArrayList<ChatItem> items;
    /**
     * Codes matched against ChatItem.code when binding.
     */
    public ArrayList<String> selectedKeys;
    /**
     * Optional; while it is null, row taps are ignored.
     */
    public CriteriaItemClickListener itemClickListener;


    public CriteriaAdapter(Context context, ArrayList<ChatItem> items, ArrayList<String> selectedKeys) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.selectedKeys = selectedKeys;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_criteria, parent, false);
        return new CriteriaViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class CriteriaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ConstraintLayout radiusView;

        private CriteriaViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.rowTitle);
            radiusView = itemView.findViewById(R.id.radiusView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The position is read at click time so it reflects moves since binding;
                // RecyclerView can return NO_POSITION (-1) while an update is pending.
                int pos = getAdapterPosition();
                itemClickListener.onCriteriaItemClick(pos);
            }
        }
    }

    public interface CriteriaItemClickListener {
        void onCriteriaItemClick(int position);
    }
}
