package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The nearby list of Surroundings and SurroundingsActivity: one row per user with name, age,
 * gender, distance, last activity and rating. A tap goes to onItemClickListener.
 */
public class SurroundingsAdapter extends RecyclerView.Adapter<SurroundingsAdapter.UserHolder> {

    public final Context context;
    public ArrayList<ChatItem> users;
    public Resources resources;
    public LayoutInflater inflater;
    public MainScreen helper = new MainScreen();
    public OnItemClickListener onItemClickListener;

    public SurroundingsAdapter(Context context, ArrayList<ChatItem> users, Resources resources) {
        this.context = context;
        this.users = users;
        this.resources = resources;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(inflater.inflate(R.layout.row_surroundings, parent, false));
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        ChatItem item = users.get(position);
        holder.nameLabel.setText(item.name + ", " + item.age);
        // "w" and "f" are both shown as female, see createProfile and loadCachedProfiles
        holder.genderLabel.setText(item.gender.equals("m") ? resources.getString(R.string.MAENNLICH_)
                : item.gender.equals("w") || item.gender.equals("f") ? resources.getString(R.string.WEIBLICH_) : "?");
        holder.distanceLabel.setText(item.distanceLabel == null ? "-" : item.distanceLabel);
        if (item.statusText == null) {
            helper.setRelativeTime(context, item);
        }
        // b1 ratings with the average b2/b1, only when the profile has been rated
        holder.statusLabel.setText(item.count > 0
                ? item.statusText + "  ★ " + String.format(Locale.US, "%.1f", item.ratio) + " (" + item.count + ")"
                : item.statusText);
    }

    public class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameLabel;
        public TextView genderLabel;
        public TextView distanceLabel;
        public TextView statusLabel;

        public UserHolder(View itemView) {
            super(itemView);
            nameLabel = itemView.findViewById(R.id.label1);
            genderLabel = itemView.findViewById(R.id.label2);
            distanceLabel = itemView.findViewById(R.id.label3);
            statusLabel = itemView.findViewById(R.id.label4);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
