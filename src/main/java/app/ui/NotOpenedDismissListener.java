/*
 * Dialog button handler that dismisses the dialog, then clears the selected chat's user id from
 * the not-opened list. It rebuilds the chat list's notOpenedIds from the JSON stored under
 * notOpenedArray. If the id was present, it writes the reduced list back and has the hosting
 * BottomActivity refresh its chat badge. It then reloads the chats and redraws the row at the
 * stored position.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.BottomActivity;
import com.ixvebex.app.ChatList;

import java.util.ArrayList;

import app.util.PrefHelper;

public class NotOpenedDismissListener implements DialogInterface.OnClickListener {

    public final ChatList.ItemClickHandler holder;
    public final int position;

    public NotOpenedDismissListener(ChatList.ItemClickHandler holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        String notOpenedStr = holder.chatList.prefs.getString("notOpenedArray", null);
        // A missing key yields null JSON, which Gson turns into null, so the in-memory list simply
        // ends up empty.
        ArrayList<String> notOpenedArray = holder.chatList.gson.fromJson(notOpenedStr, holder.chatList.stringListType);
        // Clearing first keeps the in-memory list equal to what is stored, rather than appending
        // to stale entries.
        holder.chatList.notOpenedIds.clear();
        if (notOpenedArray != null)
            holder.chatList.notOpenedIds.addAll(notOpenedArray);

        if (holder.chatList.notOpenedIds.contains(holder.chatList.selectedChat.userId)) {
            holder.chatList.notOpenedIds.remove(holder.chatList.selectedChat.userId);
            String notOpenedSTR = holder.chatList.gson.toJson(holder.chatList.notOpenedIds);
            PrefHelper.putString(holder.chatList.prefs, "notOpenedArray", notOpenedSTR);
            if (holder.chatList.getActivity() != null)
                ((BottomActivity) holder.chatList.getActivity()).refreshChatBadge();
        }

        // Runs whether or not the id was found, so the row is refreshed in both cases.
        holder.chatList.loadChatList();
        holder.chatList.adapter.notifyItemChanged(position);
    }
}
