/*
 * Binds a list of ChatItem entries to chat_row views in a RecyclerView. Each row is one of three
 * cases: a header, a message from userId shown in the left-hand views, or a message from any other
 * sender shown in the right-hand views. onBindViewHolder first resets every reusable view, then
 * fills only the views that row's case needs, with text and image messages split by the "img1357"
 * prefix. For right-hand rows, the tick comes from comparing readTimes with the message date,
 * gated by MainScreen.isPremium and a preference. ChatViewHolder wires the camera buttons and a
 * long-press menu built through the ChatMenuHandler held in menuListener.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.ChatMenuHandler;
import com.ixvebex.app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the caller's messages list and readTimes map by reference rather than copying them, so
 * changes to either show at the next bind once the adapter is notified.
 */
public class ChatAdapter extends RecyclerView.Adapter {

    /**
     * Indexed directly by adapter position. Every entry needs non-null senderId and text, because
     * text is read before the header check; non-header rows also need a date, and right-hand rows
     * a status.
     */
    public ArrayList<ChatItem> messages;
    public LayoutInflater inflater;
    /**
     * Messages whose senderId equals this id fill the left-hand views; any sender other than this
     * id and "header" fills the right-hand views.
     */
    public String userId;
    public final Context context;
    /**
     * Must hold "heReadTime" whenever a right-hand row reaches the read check, because the Long is
     * unboxed in the >= comparison.
     */
    public HashMap<String, Long> readTimes;
    /**
     * Not set by the constructor. The long-press menu does nothing while it is null; otherwise it
     * must be a ChatMenuHandler, because onLongClick casts it.
     */
    public ChatMenuListener menuListener;
    /**
     * Used only for isPremium(prefs) in the read-tick condition.
     */
    public MainScreen helper;
    /**
     * The read-tick condition also reads "freeOnlineInt" from this private preferences file.
     */
    public SharedPreferences prefs;
    public ChatCallback callback;

    /**
     * Stored by the constructor but declares no methods, so the adapter makes no calls through it.
     */
    public interface ChatCallback {

    }

    /**
     * Opens the private SharedPreferences file once here, so binding does not look it up for each
     * row.
     */
    public ChatAdapter(final Context context, final ArrayList<ChatItem> messages, final String userId, final HashMap<String, Long> readTimes, final MainScreen helper, final ChatCallback callback) {
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.userId = userId;
        this.readTimes = readTimes;
        prefs = context.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        this.helper = helper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so chat_row's layout params are resolved against it.
        View view = inflater.inflate(R.layout.chat_row, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ChatViewHolder holder1 = (ChatViewHolder) holder;

        ChatItem message = messages.get(position);

        // Holders are recycled, so every camera button, camera time and tick image is hidden and
        // cleared before this row's case re-shows what it needs; without this, a previous row's
        // icons would remain.
        holder1.camLeft.setVisibility(View.GONE);
        holder1.camRight.setVisibility(View.GONE);
        holder1.timeCamLeft.setVisibility(View.GONE);
        holder1.timeCamRight.setVisibility(View.GONE);
        holder1.timeCamLeft.setText("");
        holder1.timeCamRight.setText("");
        // The icon pair is chosen before the sender check. A text starting "img1357opened" also
        // starts with "img1357", so it later takes the image branch and shows the portrait icons.
        if(!message.text.startsWith("img1357opened")) {
            holder1.camLeft.setImageResource(R.drawable.ic_cam_full_48dp);
            holder1.camRight.setImageResource(R.drawable.ic_cam_full_blue_48dp);
        } else {
            holder1.camLeft.setImageResource(R.drawable.ic_portrait_48dp);
            holder1.camRight.setImageResource(R.drawable.ic_portrait_blue_48dp);
        }
        holder1.imgRight.setVisibility(View.GONE);
        holder1.imgCamRight.setVisibility(View.GONE);

        // Header rows show only message.name, with all bubble views emptied and hidden.
        if(message.senderId.equals("header")) {

            holder1.msgLeft.setText("");
            holder1.timeLeft.setText("");
            holder1.msgRight.setText("");
            holder1.timeRight.setText("");
            holder1.msgLeft.setVisibility(View.GONE);
            holder1.timeLeft.setVisibility(View.GONE);
            holder1.msgRight.setVisibility(View.GONE);
            holder1.timeRight.setVisibility(View.GONE);
            holder1.header.setVisibility(View.VISIBLE);
            holder1.header.setText(message.name);
        } else {
            // Left-hand case: the right-hand bubble and the header are cleared and hidden so that
            // only left views can show.
            if(message.senderId.equals(userId)) {
                holder1.msgRight.setText("");
                holder1.timeRight.setText("");
                holder1.msgRight.setVisibility(View.GONE);
                holder1.timeRight.setVisibility(View.GONE);
                holder1.header.setVisibility(View.GONE);
                holder1.header.setText("");
                // Messages starting with "img1357" are photos and shown as a camera button
                if(!message.text.startsWith("img1357")) {
                    holder1.msgLeft.setText(message.text);
                    holder1.msgLeft.setVisibility(View.VISIBLE);
                    // Only the device-locale short time is shown, with no date. message.date must
                    // be non-null.
                    holder1.timeLeft.setText(SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(message.date));
                    holder1.timeLeft.setVisibility(View.VISIBLE);
                } else {
                    // Image message from userId: the text bubble is hidden, and the time moves to
                    // timeCamLeft beside the camLeft button.
                    holder1.msgLeft.setText("");
                    holder1.msgLeft.setVisibility(View.GONE);
                    holder1.camLeft.setVisibility(View.VISIBLE);
                    holder1.timeLeft.setText("");
                    holder1.timeLeft.setVisibility(View.GONE);
                    holder1.timeCamLeft.setVisibility(View.VISIBLE);
                    holder1.timeCamLeft.setText(SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(message.date));

                }
            } else {
                // Right-hand case for any other senderId: the left bubble and the header are
                // cleared and hidden first.
                holder1.msgLeft.setText("");
                holder1.timeLeft.setText("");
                holder1.msgLeft.setVisibility(View.GONE);
                holder1.timeLeft.setVisibility(View.GONE);
                holder1.header.setVisibility(View.GONE);
                holder1.header.setText("");
                if(!message.text.startsWith("img1357")) {
                    holder1.msgRight.setVisibility(View.VISIBLE);
                    // Status "2" prefixes the NICHT_GESENDET_ string, switches to layout_bg3 and
                    // skips the tick entirely.
                    if(message.status.equals("2")) {
                        holder1.msgRight.setText(context.getString(R.string.NICHT_GESENDET_) + message.text);
                        holder1.msgRight.setBackgroundResource(R.drawable.layout_bg3);
                    } else {
                        // Shows the read tick when heReadTime is at or after the message time and
                        // the user is premium or freeOnlineInt is "2". Otherwise status "1" shows
                        // the delivered tick, and any other status leaves imgRight hidden from the
                        // reset. Example: heReadTime 5000, date 4000 and premium give the read
                        // tick; heReadTime 3000 falls through to the status check.
                        if (readTimes.get("heReadTime") >= message.date.getTime() && (helper.isPremium(prefs) || prefs.getString("freeOnlineInt", "0").equals("2"))) {
                            holder1.imgRight.setVisibility(View.VISIBLE);
                            holder1.imgRight.setImageDrawable(context.getDrawable(R.drawable.ic_check_read));
                        } else {
                            if (message.status.equals("1")) {
                                holder1.imgRight.setVisibility(View.VISIBLE);
                                holder1.imgRight.setImageDrawable(context.getDrawable(R.drawable.ic_check_delivered));
                            }
                        }
                        holder1.msgRight.setText(message.text);
                        // layout_bg2 is set again here because a recycled view may still carry
                        // layout_bg3 from a status "2" row.
                        holder1.msgRight.setBackgroundResource(R.drawable.layout_bg2);
                    }
                    // Setting a background drawable can replace the view's padding with the
                    // drawable's own, so msgRight copies msgLeft's padding back after either
                    // background is applied.
                    holder1.msgRight.setPadding(
                            holder1.msgLeft.getPaddingLeft(),
                            holder1.msgLeft.getPaddingTop(),
                            holder1.msgLeft.getPaddingRight(),
                            holder1.msgLeft.getPaddingBottom()
                    );
                    holder1.timeRight.setText(SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(message.date));
                    holder1.timeRight.setVisibility(View.VISIBLE);
                } else {
                    // Status "4" on an image message shows the NICHT_GESENDET_FOTO text in the
                    // bubble instead of the camera button, with the same layout_bg3 style and
                    // padding copy used for an unsent text.
                    if(message.status.equals("4")) {
                        holder1.msgRight.setText(context.getString(R.string.NICHT_GESENDET_FOTO));
                        holder1.msgRight.setVisibility(View.VISIBLE);
                        holder1.msgRight.setBackgroundResource(R.drawable.layout_bg3);
                        holder1.msgRight.setPadding(
                                holder1.msgLeft.getPaddingLeft(),
                                holder1.msgLeft.getPaddingTop(),
                                holder1.msgLeft.getPaddingRight(),
                                holder1.msgLeft.getPaddingBottom()
                        );
                        holder1.timeRight.setText(SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(message.date));
                        holder1.timeRight.setVisibility(View.VISIBLE);
                        holder1.camRight.setVisibility(View.GONE);
                        holder1.timeCamRight.setVisibility(View.GONE);
                        holder1.timeCamRight.setText("");
                    } else {
                        // Same read and delivered rule as for text rows, but the tick goes to
                        // imgCamRight next to camRight.
                        if (readTimes.get("heReadTime") >= message.date.getTime() && (helper.isPremium(prefs) || prefs.getString("freeOnlineInt", "0").equals("2"))) {
                            holder1.imgCamRight.setVisibility(View.VISIBLE);
                            holder1.imgCamRight.setImageDrawable(context.getDrawable(R.drawable.ic_check_read));
                        } else if (message.status.equals("1")) {
                            holder1.imgCamRight.setVisibility(View.VISIBLE);
                            holder1.imgCamRight.setImageDrawable(context.getDrawable(R.drawable.ic_check_delivered));
                        }
                        holder1.msgRight.setText("");
                        holder1.msgRight.setVisibility(View.GONE);
                        holder1.timeRight.setText("");
                        holder1.timeRight.setVisibility(View.GONE);
                        holder1.camRight.setVisibility(View.VISIBLE);
                        holder1.timeCamRight.setVisibility(View.VISIBLE);
                        holder1.timeCamRight.setText(SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(message.date));
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Header entries are items too, so they are included in the count.
        return messages.size();
    }

    public interface ChatMenuListener {

    }

    /**
     * Each holder looks up its views and installs its listeners once; onBindViewHolder only
     * changes their content and visibility.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        public TextView msgLeft, msgRight, timeLeft, timeRight, timeCamLeft,timeCamRight, header;
        public ImageButton camLeft, camRight;
        public ImageView imgRight, imgCamRight;
        public ChatAdapter adapter = ChatAdapter.this;

        /**
         * Current adapter position of this holder, which onLongClick uses to find the pressed
         * message.
         */
        public int f() {
            return getAdapterPosition();
        }

        public ChatViewHolder(View itemView) {
            super(itemView);
            msgLeft = itemView.findViewById(R.id.msg1);
            msgRight = itemView.findViewById(R.id.msg2);
            timeLeft = itemView.findViewById(R.id.time1);
            timeRight = itemView.findViewById(R.id.time2);
            timeCamLeft = itemView.findViewById(R.id.time1cam);
            timeCamRight = itemView.findViewById(R.id.time2cam);
            camLeft = itemView.findViewById(R.id.cam1);
            camRight = itemView.findViewById(R.id.cam2);
            imgRight = itemView.findViewById(R.id.time2Img);
            imgCamRight = itemView.findViewById(R.id.time2CamImg);
            header = itemView.findViewById(R.id.header);
            itemView.setOnLongClickListener(this);
            // Listeners are attached once per holder, not per bind, so they receive the holder
            // rather than a fixed row position.
            camLeft.setOnClickListener(new ImageClickListener(this, ChatAdapter.this));
            camRight.setOnClickListener(new ImageInfoClickListener(this, ChatAdapter.this));
        }

        @Override
        public boolean onLongClick(View v) {
            // Does nothing without a menuListener, but still returns true below, so the long press
            // is consumed either way.
            if(menuListener != null) {
                int position = f();
                ChatMenuHandler menuHandler = (ChatMenuHandler) menuListener;
                // The adapter position indexes menuHandler.chat.messages, not this adapter's
                // messages field, so both lists must be in the same order.
                ChatItem message = menuHandler.chat.messages.get(position);
                if(!message.senderId.equals("header")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(menuHandler.chat);
                    String[] rows;
                    // Image messages get the BILD_ title and only the FUER_MICH_LOESCHEN row. Text
                    // messages use their text as the title and offer KOPIEREN_, followed by
                    // LOESCHEN_ and ERNEUT_SENDEN for status "2" or FUER_MICH_LOESCHEN otherwise.
                    if(message.text.startsWith("img1357")) {
                        builder.setTitle(R.string.BILD_);
                        rows = new String[]{menuHandler.chat.getString(R.string.FUER_MICH_LOESCHEN)};
                    } else {
                        builder.setTitle(message.text);
                        if (message.status.equals("2")) {
                            rows = new String[]{menuHandler.chat.getString(R.string.KOPIEREN_), menuHandler.chat.getString(R.string.LOESCHEN_), menuHandler.chat.getString(R.string.ERNEUT_SENDEN)};
                        } else {
                            rows = new String[]{menuHandler.chat.getString(R.string.KOPIEREN_), menuHandler.chat.getString(R.string.FUER_MICH_LOESCHEN)};
                        }
                    }
                    // The listener gets the same rows array the dialog shows, plus the message and
                    // position, so a tapped row index can be matched to its label.
                    ChatMessageDialogListener listener = new ChatMessageDialogListener(menuHandler, rows, message, position);
                    builder.setItems(rows, listener);
                    builder.setNegativeButton(R.string.ABBRECHEN_, new ChatDismissListener4(menuHandler));
                    builder.create().show();
                }
            }
            return true;
        }
    }
}
