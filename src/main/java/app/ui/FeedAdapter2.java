/*
 * RecyclerView adapter that lists one post followed by its comments, all in the same row layout.
 * Position 0 binds the post field, and position n binds posts.get(n-1). Each bind reads a JSON
 * vote map from the shared preferences to tint the vote buttons, and sets the card's margins and
 * elevation by position. The view holder wires its buttons to separate click listeners, which
 * receive the holder and find the row through f() at click time.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.R;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class FeedAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public SharedPreferences prefs;
    public LayoutInflater inflater;
    /**
     * The post shown at position 0. Its text decides whether anything is listed, and its userId
     * and commenterIds number the comment rows.
     */
    public ChatItem post;
    /**
     * Comments shown after the post; index i appears at adapter position i+1.
     */
    public ArrayList<ChatItem> posts;
    /**
     * Kept for the click listeners, which read it through the holder's host; the adapter itself
     * never calls it.
     */
    public FeedListener listener;
    public MainScreen helper;

    @Override
    public int getItemViewType(int position) {
        // One type is enough because onCreateViewHolder inflates row_feed for every position.
        return 0;
    }

    @Override
    public int getItemCount() {
        // When the post text is null or empty, the list is empty even if comments exist. Otherwise
        // one extra row is added for the post, so 4 comments give 5 rows.
        if(post.text != null && post.text.length() >= 1) {
            return posts.size()+1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        FeedAdapter2.FeedViewHolder holder = (FeedViewHolder)holder0;
        ChatItem post;
        String votedKey;

        // The post row shows its comment count and reads votes from votedDic; comment rows hide
        // the count and use votedCommentDic.
        if(position == 0) {
            post = holder.host.post;
            holder.commentsLabel.setText(String.valueOf(post.comments.size()));
            holder.commentInfo.setVisibility(View.VISIBLE);
            votedKey = "votedDic";
        } else {
            post = holder.host.posts.get(position-1);
            holder.commentInfo.setVisibility(View.GONE);
            votedKey = "votedCommentDic";
        }

        holder.description.setText(post.text);
        holder.votesLabel.setText(String.valueOf(post.uCount));
        holder.nameButton.setText(post.name);
        holder.timeLabel.setText(post.timeAgo);

        // Comment rows get a number before the time: 0 when the commenter wrote the post,
        // otherwise their index in commenterIds plus 1. For example, the third listed commenter
        // shows "3 • ".
        if(position > 0) {
            if(post.userId.equals(holder.host.post.userId)) {
                holder.timeLabel.setText(new StringBuilder().append("0 • ").append(holder.timeLabel.getText()).toString());
            } else if(holder.host.post.commenterIds.contains(post.userId)) {
                holder.timeLabel.setText(new StringBuilder().append(holder.host.post.commenterIds.indexOf(post.userId)+1).append(" • ").append(holder.timeLabel.getText()).toString());
            }
        }

        // Margins are in dp and converted to pixels with the screen density; at density 2.0 the
        // default 3 dp becomes 6 px.
        float scale = holder.host.context.getResources().getDisplayMetrics().density;
        int topPadding = (int)(3 * scale);
        int bottomPadding = topPadding;
        holder.whiteCard.setElevation(2 * scale);

        // the post itself and the last comment get larger margins
        if(position == 0) {
            topPadding = (int)(10 * scale);
            bottomPadding = (int)(15 * scale);
            holder.whiteCard.setElevation(6 * scale);
        } else if(position == holder.host.posts.size()) {
            bottomPadding = (int)(10 * scale);
        }

        // The cast requires whiteCard's parent to be a ConstraintLayout. Left and right margins
        // are kept, and only top and bottom change.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)holder.whiteCard.getLayoutParams();
        params.setMargins(params.leftMargin, topPadding, params.rightMargin, bottomPadding);
        holder.whiteCard.setLayoutParams(params);

        // The stored JSON maps post IDs to vote letters. A missing preference makes Gson return
        // null, which is replaced by an empty map so the lookups below still work.
        Type type = new StringMapTypeToken2(holder).getType();
        String json2 = holder.host.prefs.getString(votedKey, null);
        HashMap<String, String> VOTED_ARR = holder.gson.fromJson(json2, type);
        if(VOTED_ARR == null) {
            VOTED_ARR = new HashMap<>();
        }

        // Both icons are reset first so a recycled row never keeps an active icon from an earlier
        // item. A stored "d" activates the downvote; any other value activates the upvote.
        holder.upvoteButton.setImageDrawable(holder.host.context.getDrawable(R.drawable.ic_upvote));
        holder.downvoteButton.setImageDrawable(holder.host.context.getDrawable(R.drawable.ic_downvote));
        if(VOTED_ARR.containsKey(post.postId)) {
            if(VOTED_ARR.get(post.postId).equals("d")) {
                holder.downvoteButton.setImageDrawable(holder.host.context.getDrawable(R.drawable.ic_downvote_active));
            } else {
                holder.upvoteButton.setImageDrawable(holder.host.context.getDrawable(R.drawable.ic_upvote_active));
            }
        }

        // The colouring always uses the post at position 0, so comment rows take the post's
        // colours.
        holder.host.helper.applyProfileColor(holder.host.context, holder.host.post, holder.whiteCard, holder.description);

        // A null or empty url hides the button; otherwise the label is urlName, or a fallback
        // string when urlName is empty.
        if(post.url == null || post.url.equals("")) {
            holder.urlButton.setVisibility(View.GONE);
        } else {
            holder.urlButton.setVisibility(View.VISIBLE);
            if (!post.urlName.equals("")) {
                holder.urlButton.setText(post.urlName);
            } else {
                holder.urlButton.setText(holder.host.context.getString(R.string.OEFFNEN_));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        View view = inflater.inflate(R.layout.row_feed, parent, false);
        return new FeedViewHolder(view);
    }

    /**
     * Stores the lists by reference and builds the inflater once from ctx for reuse on every row.
     */
    public FeedAdapter2(Context ctx, SharedPreferences PREFS, ChatItem ownPost, ArrayList<ChatItem> POSTS, MainScreen CHAT_ACTIONS, FeedListener LISTENER) {
        context = ctx;
        prefs = PREFS;
        inflater = LayoutInflater.from(ctx);
        post = ownPost;
        posts = POSTS;
        helper = CHAT_ACTIONS;
        listener = LISTENER;
    }

    /**
     * Empty type; VoteClickListener casts it to Comments.FeedCallback to reach the screen.
     */
    public interface FeedListener {

    }

    public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FeedAdapter2 host;
        public ConstraintLayout card;
        public TextView description;
        public ConstraintLayout whiteCard;
        public TextView commentsLabel;
        public TextView votesLabel;
        public TextView timeLabel;
        public ImageButton upvoteButton;
        public ImageButton downvoteButton;
        public ImageButton moreButton;
        public Gson gson;
        public LinearLayout commentInfo;
        public Button urlButton;
        public Button nameButton;

        FeedViewHolder(View itemView) {
            super(itemView);
            host = FeedAdapter2.this;
            // Each holder owns a Gson instance that binding uses to parse the vote maps.
            gson = new Gson();

            card = itemView.findViewById(R.id.feedRow);
            // The card is made non-focusable and non-clickable and has no foreground, so touching
            // a row gives no feedback; only its buttons respond.
            card.setFocusable(false);
            card.setClickable(false);
            card.setForeground(null);

            description = itemView.findViewById(R.id.beschreibung);
            whiteCard = itemView.findViewById(R.id.whiteConstraintFeedRow);
            upvoteButton = itemView.findViewById(R.id.upvoteBtn);
            downvoteButton = itemView.findViewById(R.id.downvoteBtn);
            moreButton = itemView.findViewById(R.id.moreBtn);

            votesLabel = itemView.findViewById(R.id.votesLabel);
            commentsLabel = itemView.findViewById(R.id.commentsLabel);

            timeLabel = itemView.findViewById(R.id.timeLabel);
            commentInfo = itemView.findViewById(R.id.linearCommentInfo);
            urlButton = itemView.findViewById(R.id.urlButton);

            nameButton = itemView.findViewById(R.id.nameButton);
            // Each listener keeps this holder and asks it for the position at click time, so
            // clicks follow rows that have moved.
            nameButton.setOnClickListener(new VoteClickListener(this, FeedAdapter2.this));
            upvoteButton.setOnClickListener(new CommentsPrevListener(this, FeedAdapter2.this));
            downvoteButton.setOnClickListener(new CommentsNextListener(this, FeedAdapter2.this));
            moreButton.setOnClickListener(new CommentMenuClickListener(this, FeedAdapter2.this));
            urlButton.setOnClickListener(new CommentsClickListener2(this, FeedAdapter2.this));

            itemView.setOnClickListener(this);
        }

        /**
         * Current adapter position, or RecyclerView.NO_POSITION while the row is being removed.
         */
        public int f() { return getAdapterPosition(); }

        @Override
        public void onClick(View v) {
            // row clicks are not handled
        }
    }
}
