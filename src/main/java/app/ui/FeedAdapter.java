/*
 * Binds the post list of the Feed fragment. posts holds the rows and flags holds the paging state:
 * while endReached is "false" and there is at least one post, one extra row at the end shows a
 * progress spinner as view type 1. Each post row shows the text, author, post age, vote count and
 * comment count. It colours one vote button from the votedDic stored in prefs and shows a link
 * button when the post has a url. Button taps go to separate listener classes that receive the
 * holder and this adapter.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixvebex.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter of the Feed fragment: one row_feed card per post, and while flags "endReached" is
 * "false" a loading row after the last post.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public SharedPreferences prefs;
    public LayoutInflater inflater;
    public ArrayList<ChatItem> posts;
    public HashMap<String, String> flags;
    public MainScreen helper;
    /**
     * MainScreen.deletePost casts this field to Feed.PostCallback to reach the Feed screen. A
     * FeedAdapter passed to that method therefore needs a callback of that type.
     */
    public FeedCallback callback;
    public ItemClickListener clickListener;

    public FeedAdapter(Context ctx, SharedPreferences prefs, ArrayList<ChatItem> posts, HashMap<String, String> flags, MainScreen helper, FeedCallback callback) {
        this.context = ctx;
        this.prefs = prefs;
        this.inflater = LayoutInflater.from(ctx);
        this.posts = posts;
        this.flags = flags;
        this.helper = helper;
        this.callback = callback;
    }

    public interface FeedCallback {
        void onMoreButtonClick(ChatItem item, int position);
        void onHeartButtonClick(ChatItem item, int position);
        void onHeartClicked(int position);
    }

    public interface ItemClickListener {
        void onItemClick(View view, ChatItem recipe, int position);
        void onHeartButtonClick(View view, ChatItem recipe, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past posts.size() is the loading row. getItemCount adds at most one
        // such row.
        return position < posts.size() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // With no posts the spinner is never added, so an empty feed shows no rows. Any endReached
        // value other than exactly "false", including a missing one, ends paging. For example, 20
        // posts with endReached "false" give 21 rows, and row 20 is the spinner.
        if (posts.size() > 0 && "false".equals(flags.get("endReached"))) return posts.size() + 1;
        return posts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // The spinner row is built in code without a layout file. An anonymous ViewHolder is
            // enough because onBindViewHolder never binds it.
            ProgressBar loading = new ProgressBar(context);
            loading.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(loading) { };
        }
        return new FeedViewHolder(inflater.inflate(R.layout.row_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        // The spinner row has nothing to bind. Returning here also keeps posts.get from reading
        // past the end of the list.
        if (getItemViewType(position) == 1) return;
        FeedViewHolder holder = (FeedViewHolder) holder0;
        final ChatItem post = posts.get(position);

        holder.description.setText(post.text);
        holder.nameButton.setText(post.name);
        holder.timeLabel.setText(post.timeAgo);
        holder.votesLabel.setText(String.valueOf(post.uCount));
        // The comment count is the size of zcList; a post without that list shows 0.
        holder.commentsLabel.setText(String.valueOf(post.zcList == null ? 0 : post.zcList.size()));

        // the vote stored for this post in "votedDic" ("d" = down) colours one of the two buttons
        HashMap<String, String> voted = holder.gson.fromJson(prefs.getString("votedDic", null), new HashMapTypeToken(holder).getType());
        if (voted == null) voted = new HashMap<>();
        // Both buttons are reset first because holders are reused. Without this, a recycled row
        // could keep the active icon of another post.
        holder.upvoteButton.setImageDrawable(context.getDrawable(R.drawable.ic_upvote));
        holder.downvoteButton.setImageDrawable(context.getDrawable(R.drawable.ic_downvote));
        if (voted.containsKey(post.postId)) {
            // Any stored value other than "d" is shown as an up vote.
            if ("d".equals(voted.get(post.postId))) holder.downvoteButton.setImageDrawable(context.getDrawable(R.drawable.ic_downvote_active));
            else holder.upvoteButton.setImageDrawable(context.getDrawable(R.drawable.ic_upvote_active));
        }

        // The link button is hidden for a null or empty url. A post with a url but no urlName
        // falls back to the generic open label.
        if (post.url == null || post.url.equals("")) {
            holder.urlButton.setVisibility(View.GONE);
        } else {
            holder.urlButton.setVisibility(View.VISIBLE);
            holder.urlButton.setText(post.urlName == null || post.urlName.equals("") ? context.getString(R.string.OEFFNEN_) : post.urlName);
            // The listener is set again on every bind so it captures the current post. Rows
            // without a link keep an older listener, but a GONE view cannot be tapped.
            holder.urlButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {
                        // ACTION_VIEW lets the system pick an app for the Uri. If no app handles
                        // it, the exception is caught and the tap does nothing.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.url)));
                    } catch (ActivityNotFoundException e) {
                        // no installed app can open this link
                    }
                }
            });
        }
    }

    public class FeedViewHolder extends RecyclerView.ViewHolder {
        public final FeedAdapter adapter = FeedAdapter.this;
        public ConstraintLayout card, whiteCard;
        public TextView description, commentsLabel, votesLabel, timeLabel;
        public ImageButton upvoteButton, downvoteButton, moreButton;
        public LinearLayout commentInfo;
        public Button urlButton, nameButton;
        /**
         * Each holder has its own Gson, which onBindViewHolder uses to read votedDic.
         */
        public Gson gson = new Gson();

        FeedViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.feedRow);
            whiteCard = itemView.findViewById(R.id.whiteConstraintFeedRow);
            description = itemView.findViewById(R.id.beschreibung);
            upvoteButton = itemView.findViewById(R.id.upvoteBtn);
            downvoteButton = itemView.findViewById(R.id.downvoteBtn);
            moreButton = itemView.findViewById(R.id.moreBtn);
            votesLabel = itemView.findViewById(R.id.votesLabel);
            commentsLabel = itemView.findViewById(R.id.commentsLabel);
            timeLabel = itemView.findViewById(R.id.timeLabel);
            commentInfo = itemView.findViewById(R.id.linearCommentInfo);
            urlButton = itemView.findViewById(R.id.urlButton);
            nameButton = itemView.findViewById(R.id.nameButton);

            // name: open the author; hearts: vote up / down; more: post menu; card: the comments
            nameButton.setOnClickListener(new FeedItemClickListener(this, FeedAdapter.this));
            upvoteButton.setOnClickListener(new FeedItemClickListener2(this, FeedAdapter.this));
            downvoteButton.setOnClickListener(new FeedItemClickListener3(this, FeedAdapter.this));
            moreButton.setOnClickListener(new FeedPopupMenuListener(this, FeedAdapter.this));
            card.setOnClickListener(new FeedItemClickListener4(this, FeedAdapter.this));
        }

        /**
         * Returns getAdapterPosition, which is -1 when the row has no current position, so callers
         * must check it before indexing posts.
         */
        public int f() { return getAdapterPosition(); }
    }
}
