/*
 * Shows reviews as one summary header at position 0, followed by one row per ChatItem, so position
 * p shows reviews.get(p - 1). The header gives the review count and summary's average rating. Rows
 * show the reviewer's name only for premium users and "?" otherwise, plus detail text, rating out
 * of 5 and comment. Row taps go through clickListener, cast to ReviewsClickListener, which either
 * shows a premium prompt or opens a Chat with that reviewer.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.Bewertungen;
import com.ixvebex.app.Bewertungen.ReviewsClickListener;
import com.ixvebex.app.Chat;
import com.ixvebex.app.R;

import java.util.ArrayList;
import java.util.Locale;

public class ReviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public ArrayList<ChatItem> reviews;
    public LayoutInflater inflater;
    public SharedPreferences prefs;
    public MainScreen session;
    /**
     * Supplies only averageRating, which the header shows.
     */
    public ChatItem summary;
    /**
     * Null until assigned; rows ignore taps while it is null.
     */
    public ReviewClickListener clickListener;

    public ReviewListAdapter(Context context, SharedPreferences prefs, ArrayList<ChatItem> reviews2, ChatItem chatItem, MainScreen mainScreen, Resources resources) {
        this.context = context;
        this.reviews = reviews2;
        this.inflater = LayoutInflater.from(context);
        this.prefs = prefs;
        this.summary = chatItem;
        this.session = mainScreen;
    }

    @Override
    public int getItemCount() {
        // The extra position is the header, which is shown even when there are no reviews.
        return reviews.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.row_bewertungen_header, parent, false);
            return new ReviewHeaderHolder(view);
        } else {
            View view = inflater.inflate(R.layout.row_bewertungen, parent, false);
            return new ReviewRowHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            ChatItem item = reviews.get(position - 1);
            ReviewRowHolder rowHolder = (ReviewRowHolder) holder;

            // Premium status is checked on every bind, so names appear once rows are rebound after
            // it changes.
            if (!session.isPremium(prefs)) {
                rowHolder.nameLabel.setText("?");
            } else {
                rowHolder.nameLabel.setText(item.name);
            }

            // Prefix and suffix are joined with no separator.
            rowHolder.detailLabel.setText(item.detailPrefix + item.detailSuffix);
            rowHolder.ratingLabel.setText(item.rating + "/5");

            rowHolder.commentLabel.setText(item.comment);

        } else if (viewType == 1) {
            ReviewHeaderHolder headerHolder = (ReviewHeaderHolder) holder;

            // With 0 reviews, the plural text is shown without a number; with 1, "1 " plus the
            // singular; otherwise the count plus the plural, e.g. "12 " plus the plural.
            if (reviews.size() == 0) {
                headerHolder.countLabel.setText(context.getString(R.string.BEWERTUNGEN_));
            } else if (reviews.size() == 1) {
                headerHolder.countLabel.setText("1 " + context.getString(R.string.BEWERTUNG_));
            } else {
                headerHolder.countLabel.setText(reviews.size() + " " + context.getString(R.string.BEWERTUNGEN_));
            }

            Locale locale;
            locale = Locale.getDefault();
            // Any language other than German, English or French falls back to English, which sets
            // the decimal separator. An average of 4.125 shows as "4.13/5" in English and "4,13/5"
            // in German. CANADA_FRENCH has the same language code as FRENCH.
            if (!locale.getLanguage().equals(Locale.GERMAN.getLanguage())
                    && !locale.getLanguage().equals(Locale.ENGLISH.getLanguage())
                    && !locale.getLanguage().equals(Locale.FRENCH.getLanguage())
                    && !locale.getLanguage().equals(Locale.CANADA_FRENCH.getLanguage())) {
                locale = Locale.ENGLISH;
            }

            // With no reviews, the average is left blank.
            if (reviews.size() > 0) {
                headerHolder.summaryLabel.setText(String.format(locale, "%.2f", summary.averageRating) + "/5");
            } else {
                headerHolder.summaryLabel.setText("");
            }

        }
    }

    public class ReviewRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameLabel;
        public TextView detailLabel;
        public TextView ratingLabel;
        public TextView commentLabel;

        public ReviewRowHolder(View itemView) {
            super(itemView);

            nameLabel = (TextView) itemView.findViewById(R.id.label1);
            detailLabel = (TextView) itemView.findViewById(R.id.label2);
            ratingLabel = (TextView) itemView.findViewById(R.id.label3);
            commentLabel = (TextView) itemView.findViewById(R.id.label4);

            LinearLayout cell = (LinearLayout) itemView.findViewById(R.id.cellLayout);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            ReviewClickListener listener = clickListener;
            if (listener != null) {
                int position = getAdapterPosition();
                // A detached holder has no position and cannot be mapped to a review.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                ReviewsClickListener reviewsListener = (ReviewsClickListener) listener;
                long now = SystemClock.elapsedRealtime();
                Bewertungen bewertungen = reviewsListener.owner;
                // ignore taps that follow each other within half a second
                if (now - bewertungen.lastClickTime >= 500) {
                    // Only accepted taps renew the timestamp, so taps at 0 ms and 600 ms are both
                    // handled, and one at 300 ms is dropped.
                    bewertungen.lastClickTime = SystemClock.elapsedRealtime();
                    if (!bewertungen.appUtils.isPremium(bewertungen.prefs)) {
                        bewertungen.showPremiumDialog();
                    } else {
                        // The item comes from the screen's ratingItems with the same offset of
                        // one, so that list must match reviews in order. prepareChat runs before
                        // the Chat activity starts.
                        ChatItem item = bewertungen.ratingItems.get(position - 1);
                        Intent intent = new Intent(bewertungen, Chat.class);
                        intent.putExtra("userID", item.userId);
                        intent.putExtra("userName", item.name);
                        bewertungen.appUtils.prepareChat(item.userId, bewertungen.prefs);
                        bewertungen.startActivity(intent);
                        bewertungen.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }
                }
            }

        }
    }

    public class ReviewHeaderHolder extends RecyclerView.ViewHolder {

        public TextView countLabel;
        public TextView summaryLabel;

        public ReviewHeaderHolder(View itemView) {
            super(itemView);

            countLabel = (TextView) itemView.findViewById(R.id.label1);
            summaryLabel = (TextView) itemView.findViewById(R.id.label2);
        }
    }

    public interface ReviewClickListener {
    }
}
