/*
 * RecyclerView adapter for people entries: each row shows age, name and gender plus four lines
 * (languages, looking for, interests, character), each with the shared entries' text and a
 * shared/total count. setCountColor colors each count by how much of its list is shared. The row
 * background is tinted for items with status "2" when the vipKey preference is not "0". Margins
 * depend on the row's position, and taps and long presses report the adapter position to optional
 * listeners.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.R;

import java.util.ArrayList;

public class LikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LikeViewHolder vh = (LikeViewHolder) holder;
        ChatItem item = items.get(position);

        // Shows the number, a space and the localized JAHRE_ string.
        vh.ageLabel.setText(item.age + " " + context.getString(R.string.JAHRE_));
        vh.nameLabel.setText(item.name);
        vh.genderLabel.setText(item.gender);
        vh.line1Text.setText(item.commonLanguagesText);
        // The count reads shared/total; for example, 2 common out of 5 languages shows "2/5".
        vh.line1Count.setText(String.valueOf(item.commonLanguages.size()) + "/" + item.languages.size());
        vh.line2Text.setText(item.commonLookingForText);
        vh.line2Count.setText(String.valueOf(item.commonLookingFor.size()) + "/" + item.lookingFor.size());
        vh.line3Text.setText(item.commonInterestsText);
        vh.line3Count.setText(String.valueOf(item.commonInterests.size()) + "/" + item.interests.size());
        vh.line4Text.setText(item.commonCharactersText);
        vh.line4Count.setText(String.valueOf(item.commonCharacters.size()) + "/" + item.characters.size());

        setCountColor(this, vh.line1Count, item.languages, item.commonLanguages);
        setCountColor(this, vh.line2Count, item.lookingFor, item.commonLookingFor);
        setCountColor(this, vh.line3Count, item.interests, item.commonInterests);
        setCountColor(this, vh.line4Count, item.characters, item.commonCharacters);

        // Requires a non-null status. A missing vipKey reads as "0", so only a stored value other
        // than "0" enables the tinted background.
        if (item.status.equals("2") && !vh.prefs.getString("vipKey", "0").equals("0"))
            vh.rowLayout.setBackgroundColor(context.getColor(R.color.blueTransparentBackground));
        else
            vh.rowLayout.setBackgroundColor(context.getColor(R.color.white));

        // First and last rows get a larger outer margin
        float scale = context.getResources().getDisplayMetrics().density;
        // Density converts dp to pixels: at density 2.0 the first row gets 24 px on top and every
        // other row gets 12 px.
        int topMargin = position == 0 ? (int) (12 * scale) : (int) (6 * scale);
        // With a single item, position 0 is also the last, so that row gets 12 dp on both sides.
        int bottomMargin = position == items.size() - 1 ? (int) (12 * scale) : (int) (6 * scale);
        // The cast relies on the row's parent being the RecyclerView, whose LayoutParams carry
        // margins; the left and right margins from the layout are kept.
        ViewGroup.MarginLayoutParams marginParams = (RecyclerView.LayoutParams) vh.likeView.getLayoutParams();
        marginParams.setMargins(marginParams.leftMargin, topMargin, marginParams.rightMargin, bottomMargin);
        // Setting the params again requests a layout pass, so the new margins take effect.
        vh.likeView.setLayoutParams(marginParams);
    }

    // Colors the count label by the share of matched entries
    public static void setCountColor(LikeAdapter adapter, TextView view, ArrayList<String> all, ArrayList<String> matched) {
        // Checks run in order: none shared is red, all shared or at least 75% is dark green,
        // exactly one of more than two is orange, and anything else is light green. For example, 3
        // of 4 is 0.75 (dark green), 1 of 3 is orange, and 1 of 2 is 0.5 (light green). A list
        // with 0 entries and 0 matches stops at red before any division.
        if (matched.size() == 0)
            view.setTextColor(adapter.context.getColor(R.color.redColor));
        else if (matched.size() == all.size() || (float) matched.size() / all.size() >= 0.75)
            view.setTextColor(adapter.context.getColor(R.color.darkGreenColor));
        else if (matched.size() == 1 && all.size() > 2)
            view.setTextColor(adapter.context.getColor(R.color.orangeColor));
        else
            view.setTextColor(adapter.context.getColor(R.color.lightGreenColor));
    }

    public final Context context;
    public LayoutInflater inflater;
    /**
     * Read by position when binding; its size also marks which row is last.
     */
    public ArrayList<ChatItem> items;
    /**
     * Both listeners are optional; when one is null its gesture is ignored, though a long press is
     * still consumed.
     */
    public ItemClickListener clickListener;
    public ItemLongClickListener longClickListener;


    public LikeAdapter(Context context, ArrayList<ChatItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_like, parent, false);
        return new LikeViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class LikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public View likeView;
        public TextView ageLabel, nameLabel, genderLabel;
        public TextView line1Text, line2Text, line3Text, line4Text;
        public TextView line1Count, line2Count, line3Count, line4Count;
        public ImageView line1Image, line2Image, line3Image, line4Image;
        public LinearLayout rowLayout;
        public View longSeparator;
        /**
         * Each holder fetches the app's private preferences through the outer adapter's context
         * when it is created; binding reads vipKey from it.
         */
        public SharedPreferences prefs = context.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);

        private LikeViewHolder(View itemView) {
            super(itemView);

            likeView = itemView.findViewById(R.id.likeLinear);
            ageLabel = itemView.findViewById(R.id.labelAge);
            nameLabel = itemView.findViewById(R.id.label0);
            genderLabel = itemView.findViewById(R.id.labelGender);
            // All four line containers use the same child ids, so each lookup goes through the
            // line container first; searching itemView directly would return the first match every
            // time.
            line1Text = itemView.findViewById(R.id.line1).findViewById(R.id.textLine);
            line1Count = itemView.findViewById(R.id.line1).findViewById(R.id.countLine);
            line2Text = itemView.findViewById(R.id.line2).findViewById(R.id.textLine);
            line2Count = itemView.findViewById(R.id.line2).findViewById(R.id.countLine);
            line3Text = itemView.findViewById(R.id.line3).findViewById(R.id.textLine);
            line3Count = itemView.findViewById(R.id.line3).findViewById(R.id.countLine);
            line4Text = itemView.findViewById(R.id.line4).findViewById(R.id.textLine);
            line4Count = itemView.findViewById(R.id.line4).findViewById(R.id.countLine);
            line1Image = itemView.findViewById(R.id.line1).findViewById(R.id.imgLine);
            line2Image = itemView.findViewById(R.id.line2).findViewById(R.id.imgLine);
            line3Image = itemView.findViewById(R.id.line3).findViewById(R.id.imgLine);
            line4Image = itemView.findViewById(R.id.line4).findViewById(R.id.imgLine);
            // The icons are fixed per line, so they are set once when the holder is built rather
            // than on every bind.
            line1Image.setImageDrawable(context.getDrawable(R.drawable.ic_line_languages));
            line2Image.setImageDrawable(context.getDrawable(R.drawable.ic_line_looking_for));
            line3Image.setImageDrawable(context.getDrawable(R.drawable.ic_line_interests));
            line4Image.setImageDrawable(context.getDrawable(R.drawable.ic_line_character));
            // This uses the same id as likeView, so the background color and the margins set while
            // binding both land on one view.
            rowLayout = itemView.findViewById(R.id.likeLinear);
            longSeparator = itemView.findViewById(R.id.longSeparator);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                int pos = getAdapterPosition();
                clickListener.onItemClick(pos);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (longClickListener != null) {
                int pos = getAdapterPosition();
                longClickListener.onItemLongClick(pos);
            }
            // Returning true consumes the long press even without a listener, so no ordinary click
            // follows it.
            return true;
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }
}
