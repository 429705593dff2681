/*
 * Lists comment notifications held as ChatItem objects, all in a single row type. Binding shows a
 * blue dot when the item's id is a key in the JSON map stored under "notOpenedComments". It picks
 * the title by whether the comment's userId equals the stored googleID, and shows the item's age
 * as seconds, minutes, hours or days. A tap opens the Comments screen for that item's id, and a
 * long press asks for confirmation before DeleteCommentListener acts. Both click paths read rows
 * from handler.notifications.comments rather than from items, so the two lists must hold the same
 * rows in the same order.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.ixvebex.app.Comments;
import com.ixvebex.app.Notifications;
import com.ixvebex.app.R;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public OnNotificationClickListener clickListener;
    public OnNotificationLongClickListener longClickListener;
    public SharedPreferences prefs;
    public LayoutInflater inflater;
    /**
     * The caller's list is kept, not copied, and getItemCount reads it live, so the caller must
     * notify the adapter after changing it.
     */
    public ArrayList<ChatItem> items;

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // There is only one row type, so every position returns the same value.
        return NotificationViewHolder.TYPE_ITEM;
    }

    public NotificationsAdapter(Context context2, SharedPreferences preferences, ArrayList<ChatItem> notifications) {
        this.context = context2;
        this.prefs = preferences;
        this.inflater = LayoutInflater.from(context2);
        this.items = notifications;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new NotificationViewHolder(this.inflater.inflate(R.layout.row_notifications, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((NotificationViewHolder) viewHolder).bindPost(viewHolder, i);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public static final int TYPE_ITEM = 0;
        public View blueDot;
        /**
         * Each holder keeps its own Gson to parse the unread map on every bind.
         */
        public Gson gson = new Gson();
        public TextView timeLabel;
        public TextView title;
        public TextView subtitle;

        public NotificationViewHolder(View rowView) {
            super(rowView);
            this.title = (TextView) rowView.findViewById(R.id.label1);
            this.subtitle = (TextView) rowView.findViewById(R.id.label2);
            this.timeLabel = (TextView) rowView.findViewById(R.id.label3);
            this.blueDot = rowView.findViewById(R.id.blueDot);
            rowView.setOnClickListener(this);
            rowView.setOnLongClickListener(this);
        }

        void bindPost(RecyclerView.ViewHolder rowView, int position) {
            // The unread map is read from preferences on every bind so it reflects the latest
            // state; a missing entry gives an empty map and no dots.
            Type mapType = new NotOpenedTypeToken(this).getType();
            String notOpenedString = NotificationsAdapter.this.prefs.getString("notOpenedComments", null);
            HashMap<String, String> notOpenedMap = (HashMap) this.gson.fromJson(notOpenedString, mapType);
            if (notOpenedMap == null) {
                notOpenedMap = new HashMap<>();
            }
            ChatItem comment = NotificationsAdapter.this.items.get(position);
            // INVISIBLE rather than GONE keeps the dot's space, so row text does not shift when
            // the dot toggles.
            this.blueDot.setVisibility(notOpenedMap.containsKey(comment.id) ? View.VISIBLE : View.INVISIBLE);
            if (comment.userId.equals(NotificationsAdapter.this.prefs.getString("googleID", "abc"))) {
                this.title.setText(NotificationsAdapter.this.context.getString(R.string.KOMMENTAR_AUF_POST));
            } else {
                this.title.setText(NotificationsAdapter.this.context.getString(R.string.NEUER_KOMMENTAR));
            }
            this.subtitle.setText(comment.text);
            // Age in seconds from now; the limits are inclusive. For example, exactly 60 s shows
            // "60s", 4000 s passes the minute limit and shows floor(4000 / 3600) = 1 as "1h", and
            // 90000 s shows "1D".
            double seconds = ((double) (Calendar.getInstance().getTimeInMillis() - comment.date.getTime())) / 1000.0d;
            if (seconds <= 60.0d) {
                TextView textView = this.timeLabel;
                textView.setText(((int) Math.floor(seconds)) + "s");
            } else if (seconds <= 3600.0d) {
                TextView textView2 = this.timeLabel;
                textView2.setText(((int) Math.floor(seconds / 60.0d)) + "min");
            } else if (seconds <= 86400.0d) {
                TextView textView3 = this.timeLabel;
                textView3.setText(((int) Math.floor(seconds / 3600.0d)) + "h");
            } else {
                TextView textView4 = this.timeLabel;
                textView4.setText(((int) Math.floor(seconds / 86400.0d)) + "D");
            }
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            OnNotificationClickListener listener = NotificationsAdapter.this.clickListener;
            if (listener != null) {
                int position = getAdapterPosition();
                Notifications.NotificationClickHandler handler = (Notifications.NotificationClickHandler) listener;
                ChatItem comment = handler.notifications.comments.get(position);
                Intent intent = new Intent(handler.notifications, Comments.class);
                // only the post id is passed on, the comments screen loads the rest
                ChatItem post = new ChatItem();
                post.postId = comment.id;
                post.text = "";
                intent.putExtra("postRecipe", post);
                handler.notifications.startActivity(intent);
                // The slide animation must be set right after startActivity to apply to this
                // transition.
                handler.notifications.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        }

        @Override // android.view.View.OnLongClickListener
        public boolean onLongClick(View v) {
            OnNotificationLongClickListener listener = NotificationsAdapter.this.longClickListener;
            if (listener != null) {
                int position = getAdapterPosition();
                Notifications.NotificationLongClickHandler handler = (Notifications.NotificationLongClickHandler) listener;
                ChatItem comment = handler.notifications.comments.get(position);
                // No dialog is shown while the activity is finishing, since there would be no
                // window to show it in.
                if (!handler.notifications.isFinishing()) {
                    AlertDialog dialog = new AlertDialog.Builder(handler.notifications.context).create();
                    dialog.setTitle(handler.notifications.getString(R.string.NEUIGKEIT_LOESCHEN));
                    // -3 is the neutral button and -1 the positive button of DialogInterface; only
                    // the positive one deletes.
                    dialog.setButton(-3, handler.notifications.getString(R.string.ABBRECHEN_), new NotificationDismissListener(handler));
                    dialog.setButton(-1, handler.notifications.getString(R.string.LOESCHEN_), new DeleteCommentListener(handler, comment));
                    dialog.show();
                }
            }
            // Returns true even when no listener is set, so the long press is always consumed and
            // no ordinary click fires after it.
            return true;
        }
    }

    /**
     * Has no methods; onClick casts it to Notifications.NotificationClickHandler, so that must be
     * the type set.
     */
    public interface OnNotificationClickListener {
    }

    /**
     * Has no methods; onLongClick casts it to Notifications.NotificationLongClickHandler, so that
     * must be the type set.
     */
    public interface OnNotificationLongClickListener {
    }
}
