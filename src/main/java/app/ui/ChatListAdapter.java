/*
 * Feeds a RecyclerView with one row per ChatItem. Each row shows the name, a message preview, an
 * avatar icon, a relative timestamp, and unread, delivered or read markers, all read from shared
 * preferences and the Gson-encoded JSON stored there. Rows are built as ChatViewHolder instances,
 * and each holder opens its own preferences handle and Gson object, which onBindViewHolder reuses
 * for its lookups. Taps and long presses are handled by the row's holder. It casts the adapter's
 * listener fields to ChatList.ClickHandler and ChatList.LongClickHandler and then works on that
 * ChatList's chatItems, so any listener assigned here must be of those types.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.Chat;
import com.ixvebex.app.ChatList;
import com.ixvebex.app.R;

import app.util.PrefHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Adapter class for chatlist RecyclerView
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    // store data for the list
    public ArrayList<ChatItem> chats;
    // object for creating individual row views
    public LayoutInflater inflater;
    // listeners for short and long clicks
    public ChatClickListener clickListener;
    /**
     * Cast to ChatList.LongClickHandler in onLongClick. The constructor sets neither listener, so
     * both stay null until assigned from outside, and taps and long presses do nothing while they
     * are null.
     */
    public ChatLongClickListener longClickListener;
    /**
     * Ids of users whose chats are drawn as unread: a listed id shows the dot and hides the
     * checkmark.
     */
    public ArrayList<String> unreadUserIds;
    /**
     * Asked on every bind of a read row whether the user is premium, which decides if the read
     * receipt lookup runs.
     */
    public MainScreen chatActions;

    // constructor
    public ChatListAdapter(Context context, ArrayList<ChatItem> chats, ArrayList<String> strings, MainScreen chatActions, Resources y) {
        this.context = context;
        this.chats = chats;
        // One inflater is built from the context and reused for every row created by
        // onCreateViewHolder.
        this.inflater = LayoutInflater.from(context);
        // The list is stored as given and not copied, so changes the caller makes appear on the
        // next bind.
        this.unreadUserIds = strings;
        this.chatActions = chatActions;
    }

    /**
     * Every position reports view type 0, so onCreateViewHolder builds a ChatViewHolder for each
     * row and onBindViewHolder can cast without checking.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 inflates the header layout; any other type, including the 0 from getItemViewType,
        // gets the chat row layout.
        if (viewType == 2) {
            View view = this.inflater.inflate(R.layout.row_header, parent, false);
            return new HeaderViewHolder(view);
        }else{
            View view = this.inflater.inflate(R.layout.chatlist_row, parent, false);
            return new ChatViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChatItem message = this.chats.get(position);
        // The cast holds because every holder comes from the chat row branch of
        // onCreateViewHolder.
        ChatViewHolder chatHolder = (ChatViewHolder) holder;
        chatHolder.nameText.setText(message.name);

        //handle preview image
        if (message.text.startsWith("img1357")) {
            // A text with the img1357 prefix gets no preview text; instead, one of four avatar
            // icons is chosen below from the prefix and the last stored sender.
            chatHolder.messageText.setText("");
            // Reads the entry under messagesArray_ plus the user id, with null as the default, and
            // decodes it as a list of string maps using MessagesTypeToken; a null result is
            // replaced by an empty list on the next lines.
            ArrayList<HashMap<String, String>> messages = (ArrayList) chatHolder.gson.fromJson(PrefHelper.getPrefString(PrefHelper.newBuilder("messagesArray_"), message.userId, chatHolder.prefs, null), new MessagesTypeToken(chatHolder).getType());
            if (messages == null) {
                messages = new ArrayList();
            }

            // With no stored messages the sender stays abc, so the checks below pick the blue
            // variants unless the user id is abc itself.
            String sender = "abc";
            if (messages.size() > 0) {
                // Only the last entry of the stored list counts; its sender field decides which
                // colour variant is shown.
                sender = (String) messages.get(messages.size() - 1).get("sender");
            }

            // Texts starting with img1357opened show portrait icons, and other img1357 texts show
            // camera icons. In both cases the plain icon is used when the last sender equals this
            // chat's user id, and the blue icon otherwise.
            if (message.text.startsWith("img1357opened")) {
                if (sender.equals(message.userId)) {
                    chatHolder.avatar.setImageResource(R.drawable.ic_portrait_48dp);
                } else {
                    chatHolder.avatar.setImageResource(R.drawable.ic_portrait_blue_48dp);
                }
            } else if (sender.equals(message.userId)) {
                chatHolder.avatar.setImageResource(R.drawable.ic_cam_full_48dp);
            } else {
                chatHolder.avatar.setImageResource(R.drawable.ic_cam_full_blue_48dp);
            }
        } else {
            // Newlines become spaces, so a multi-line message previews as one run of text.
            chatHolder.messageText.setText(message.text.replace("\n", " "));
            // The avatar is cleared because a recycled holder may still carry an icon from an
            // img1357 row.
            chatHolder.avatar.setImageDrawable(null);
        }


        //handle date string
        if (DateUtils.isToday(message.date.getTime())) {
            // A date that falls today shows only the short locale time.
            chatHolder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(message.date));
        } else {
            // Yesterday is found by stepping the current calendar back one day and comparing both
            // day of year and year. On 1 January this gives 31 December of the previous year
            // through add's rollover, so a message from that day still matches.
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            Calendar oneTime = Calendar.getInstance();
            oneTime.setTime(message.date);
            if (yesterday.get(Calendar.DAY_OF_YEAR) == oneTime.get(Calendar.DAY_OF_YEAR) && yesterday.get(Calendar.YEAR) == oneTime.get(Calendar.YEAR)) {
                TextView textView = chatHolder.timeText;
                // Yesterday shows a fixed string resource instead of a date.
                textView.setText(this.context.getString(R.string.GESTERN_));
            } else {
                // Anything older than yesterday shows the short locale date.
                chatHolder.timeText.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(message.date));
            }
        }

        // For unread chats the dot replaces the checkmark. Status a, d or y turns the dot and the
        // time orange; any other status turns them blue.
        if (this.unreadUserIds.contains(message.userId)) {
            chatHolder.checkmark.setVisibility(View.GONE);
            chatHolder.blueDot.setVisibility(View.VISIBLE);
            if (message.status.equals("a") || message.status.equals("d") || message.status.equals("y")) {
                chatHolder.blueDot.setImageDrawable(this.context.getDrawable(R.drawable.dot_orange));
                chatHolder.timeText.setTextColor(this.context.getColor(R.color.iOSOrange));
            } else {
                chatHolder.blueDot.setImageDrawable(this.context.getDrawable(R.drawable.dot_blue));
                chatHolder.timeText.setTextColor(this.context.getColor(R.color.iosBlue));
            }
        } else {
            // For read chats the time is gray and the delivered checkmark shows only when
            // delivered equals 1. Each branch sets visibility explicitly because holders are
            // recycled between rows.
            chatHolder.blueDot.setVisibility(View.GONE);
            chatHolder.timeText.setTextColor(this.context.getColor(R.color.gray));
            if (message.delivered.equals("1")) {
                chatHolder.checkmark.setVisibility(View.VISIBLE);
                chatHolder.checkmark.setImageDrawable(this.context.getDrawable(R.drawable.ic_check_delivered));
            } else {
                chatHolder.checkmark.setVisibility(View.GONE);
            }

            // Read receipts are checked only for premium users or when freeOnlineInt is 2. The
            // entry under heReadKey_ plus the user id is a JSON map. When its msgID equals this
            // chat's messageId, the read checkmark is shown and replaces the delivered icon if one
            // was set.
            if (this.chatActions.isPremium(chatHolder.prefs) || chatHolder.prefs.getString("freeOnlineInt", "0").equals("2")) {
                String key = PrefHelper.newBuilder("heReadKey_").append(message.userId).toString();
                SharedPreferences twiqPrefs = this.context.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
                String json = twiqPrefs.getString(key, "");
                // An empty string means there is no entry; otherwise the key is read again, with a
                // null default, for decoding.
                if (!json.equals("")) {
                    HashMap<String, String> hashMap = (HashMap) chatHolder.gson.fromJson(twiqPrefs.getString(key, null), new StringMapTypeToken(chatHolder).getType());
                    // A null decode leaves an empty map, so readId is null and no read mark is
                    // shown.
                    if (hashMap == null) {
                        hashMap = new HashMap();
                    }

                    String readId = (String) hashMap.get("msgID");

                    if (readId != null && readId.equals(message.messageId)) {
                        chatHolder.checkmark.setVisibility(View.VISIBLE);
                        chatHolder.checkmark.setImageDrawable(this.context.getDrawable(R.drawable.ic_check_read));
                    }
                }
            }
        }

        // The last row gets the long separator and all other rows the short one; both views are
        // set every time because holders are reused.
        if (position == this.chats.size() - 1) {
            chatHolder.longSeparator.setVisibility(View.VISIBLE);
            chatHolder.shortSeparator.setVisibility(View.GONE);
        } else {
            chatHolder.longSeparator.setVisibility(View.GONE);
            chatHolder.shortSeparator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.chats.size();
    }

    /**
     * onClick does not call this method; it casts the listener to ChatList.ClickHandler and uses
     * its chatList fields directly.
     */
    public interface ChatClickListener {
        void onChatClick(ChatItem chat, int position, String sourceButton, ConstraintLayout chatRowView);
    }

    public interface ChatLongClickListener {
        void onChatLongClick(ChatItem chat, int position);
    }

    /**
     * At construction each holder creates a preferences handle, a Gson instance and the display
     * density from the outer adapter's context, so that context must already be set when a holder
     * is created.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        public SharedPreferences prefs = context.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);
        public com.google.gson.Gson gson = new com.google.gson.Gson();

        public float density = context.getResources().getDisplayMetrics().density;

        // define components for each row
        public ImageView avatar;
        public View shortSeparator, longSeparator;
        public TextView nameText, messageText, timeText;
        public ImageView blueDot, checkmark;

        /**
         * Returns the current adapter position, which is RecyclerView.NO_POSITION (-1) while the
         * row is being removed or relaid; both click paths reject negative values.
         */
        public int f() {
            return getAdapterPosition();
        }

        // initalize components as well as row layout view
        public ChatViewHolder(View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.chatListImg);
            this.shortSeparator = itemView.findViewById(R.id.shortSeparator);
            this.longSeparator = itemView.findViewById(R.id.longSeparator);
            this.nameText = itemView.findViewById(R.id.chatListName);
            this.messageText = itemView.findViewById(R.id.chatListText);
            this.timeText = itemView.findViewById(R.id.chatListTime);
            this.blueDot = itemView.findViewById(R.id.blueDot);
            this.checkmark = itemView.findViewById(R.id.checkmark);
            // The holder itself receives taps and long presses on the whole row.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        // launch the chat when short clicked
        // chats with status "a" or "d" are handled differently
        @Override
        public void onClick(View view) {
            // A tap is ignored when no listener is set, when the position lies outside the
            // ChatList's chatItems, or when less than 1000 ms have passed since the last accepted
            // tap. Elapsed realtime is used, so wall clock changes have no effect. For example,
            // taps at 5000 ms and 5600 ms accept only the first.
            if (ChatListAdapter.this.clickListener != null) {
                final int position = f();
                ChatList.ClickHandler handler = (ChatList.ClickHandler) ChatListAdapter.this.clickListener;
                if (position < handler.chatList.chatItems.size() && position >= 0 && SystemClock.elapsedRealtime() - handler.chatList.lastClickTime >= 1000) {
                    // The tap time is recorded before any dialog or activity opens, so a quick
                    // second tap is dropped by the 1000 ms check.
                    handler.chatList.lastClickTime = SystemClock.elapsedRealtime();
                    handler.chatList.selectedIndex = position;
                    handler.chatList.selectedChat = handler.chatList.chatItems.get(position);
                    // Gender and age are copied from preferences keyed by user id onto the
                    // selected chat, with ? and - as fallbacks.
                    handler.chatList.selectedChat.gender = PrefHelper.getPrefString(PrefHelper.newBuilder("gender_"), handler.chatList.selectedChat.userId, handler.chatList.prefs, "?");
                    handler.chatList.selectedChat.age = PrefHelper.getPrefString(PrefHelper.newBuilder("age_"), handler.chatList.selectedChat.userId, handler.chatList.prefs, "-");
                    // Status a opens the request flow. Status d shows a dialog with an OK button
                    // and a delete button. Any other status opens the Chat activity.
                    if (handler.chatList.selectedChat.status.equals("a")) {
                        handler.chatList.openRequest();
                    } else if (handler.chatList.selectedChat.status.equals("d")) {
                        AlertDialog alert = new AlertDialog.Builder(handler.chatList.getActivity()).create();
                        alert.setTitle(handler.chatList.x(R.string.ABGELEHNT_));
                        // The dialog text is filled with the name, gender and age, here with empty
                        // strings as the fallbacks.
                        alert.setMessage(handler.chatList.getString(R.string.HAT_ANFRAGE_ABGELEHNT2, handler.chatList.selectedChat.name, PrefHelper.getPrefString(PrefHelper.newBuilder("gender_"), handler.chatList.selectedChat.userId, handler.chatList.prefs, ""), PrefHelper.getPrefString(PrefHelper.newBuilder("age_"), handler.chatList.selectedChat.userId, handler.chatList.prefs, "")));
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new NotOpenedDismissListener(handler, position));
                        // The negative button removes the chat at this position through a new
                        // ChatItemHandler.
                        alert.setButton(DialogInterface.BUTTON_NEGATIVE, handler.chatList.getString(R.string.CHAT_LOESCHEN), new ChatRemoveClickListener(handler.chatList.new ChatItemHandler(), position));
                        alert.show();
                    } else {
                        // Chat receives the user id and name as extras.
                        Intent intent = new Intent(handler.chatList.e(), Chat.class);
                        intent.putExtra("userID", handler.chatList.selectedChat.userId);
                        intent.putExtra("userName", handler.chatList.selectedChat.name);

                        // The not-opened list is reloaded from preferences before it is edited, so
                        // the in-memory list matches what is stored. If the id is present, it is
                        // removed, the list is saved back, and this row is rebound.
                        ArrayList savedNotOpened = (ArrayList) handler.chatList.gson.fromJson(handler.chatList.prefs.getString("notOpenedArray", null), handler.chatList.stringListType);
                        handler.chatList.notOpenedIds.clear();
                        if (savedNotOpened != null) {
                            handler.chatList.notOpenedIds.addAll(savedNotOpened);
                        }
                        if (handler.chatList.notOpenedIds.contains(handler.chatList.selectedChat.userId)) {
                            handler.chatList.notOpenedIds.remove(handler.chatList.selectedChat.userId);
                            PrefHelper.putString(handler.chatList.prefs, "notOpenedArray", handler.chatList.gson.toJson(handler.chatList.notOpenedIds));
                            handler.chatList.adapter.notifyItemChanged(position);
                        }
                        handler.chatList.t0(intent);
                        handler.chatList.e().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }
                }
            }
        }

        // ask to delete the chat when long clicked
        @Override
        public boolean onLongClick(View v) {
            // A long press asks to confirm deleting the chat. The same bounds check as for taps
            // applies, but there is no 1000 ms throttle.
            if (ChatListAdapter.this.longClickListener != null) {
                final int position = f();
                ChatList.LongClickHandler handler = (ChatList.LongClickHandler) ChatListAdapter.this.longClickListener;
                if (handler.chatList.chatItems.size() > position && position >= 0) {
                    // The chosen item is handed to ChatDeleteListener inside a one-element array,
                    // together with its position.
                    final ChatItem[] selectedMessage = new ChatItem[1];
                    selectedMessage[0] = handler.chatList.chatItems.get(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(handler.chatList.getActivity());
                    String title = handler.chatList.x(R.string.CHAT_LOESCHEN);
                    builder.setTitle(title);
                    String message2 = handler.chatList.getString(R.string.WILLST_CHAT_LOESCHEN, selectedMessage[0].name);
                    builder.setMessage(message2);
                    builder.setPositiveButton(handler.chatList.getString(R.string.LOESCHEN_), new ChatDeleteListener(handler.chatList, selectedMessage, position));
                    // The cancel button has a null listener, so it only closes the dialog.
                    builder.setNegativeButton(R.string.ABBRECHEN_, null);
                    builder.create().show();
                }
            }
            // Returns true even when no dialog was shown, so the long press is always consumed and
            // no tap follows it.
            return true;
        }
    }

    /**
     * Holder for the row_header layout; the title view is looked up but not kept in a field.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        // prepare row views
        public HeaderViewHolder(View itemView) {
            super(itemView);
            TextView title = itemView.findViewById(R.id.headerTitle);
        }
    }
}
