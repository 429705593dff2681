package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ixvebex.app.BottomActivity;
import com.ixvebex.app.ChatList;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * if user clicked yes to deleting the chat
 */
public class ChatRemoveClickListener implements DialogInterface.OnClickListener {
    public final ChatList.ChatItemHandler handler;
    public final int position;

    public ChatRemoveClickListener(ChatList.ChatItemHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The dialog is closed first so it does not stay up during the list rewrite.
        dialog.dismiss();

        // get array from SharedPreferences
        String json = handler.owner.prefs.getString("chatListArray", null);
        //same for "notOpened" array
        String json5 = handler.owner.prefs.getString("notOpenedArray", null);
        // The stored chat list is a list of string maps, each keyed with userID.
        Type type = new TypeToken<ArrayList <HashMap<String, String>>>(){}.getType();
        handler.owner.chatListItems = (ArrayList) handler.owner.gson.fromJson(json, type);
        // A missing stored list is treated as empty, so no entry is removed.
        if (handler.owner.chatListItems == null) {
            handler.owner.chatListItems = new ArrayList<>();
        }

        // collect the user ids of the stored chats
        ArrayList <String> userIDs = new ArrayList <> ();

        // userIDs keeps the same indexes as chatList, so indexOf finds the entry to remove. Only
        // the first duplicate is removed.
        for (int i = 0; i < handler.owner.chatListItems.size(); i++) {
            HashMap <String, String> hash = handler.owner.chatListItems.get(i);
            String userID = hash.get("userID");
            userIDs.add(userID);
        }

        if (userIDs.contains(handler.owner.selectedChat.userId)) {
            // delete chat from prefs array
            int chatPosition = userIDs.indexOf(handler.owner.selectedChat.userId);
            handler.owner.chatListItems.remove(chatPosition);
            SharedPreferences.Editor editor = handler.owner.prefs.edit();
            editor.putString("chatListArray", handler.owner.gson.toJson(handler.owner.chatListItems));
            editor.apply();
        }

        // notOpened is rebuilt from storage, replacing whatever was held in memory.
        ArrayList <String> bList5 = (ArrayList) handler.owner.gson.fromJson(json5, handler.owner.stringListType);

        // reset array
        handler.owner.notOpenedIds.clear();
        if (bList5 != null) {
            handler.owner.notOpenedIds.addAll(bList5);
        }

        // check if chat was marked as unread
        if (handler.owner.notOpenedIds.contains(handler.owner.selectedChat.userId)) {
            // delete chat from prefs array
            handler.owner.notOpenedIds.remove(handler.owner.selectedChat.userId);
            // The remove above gets a String, so it drops the first equal id rather than an index.
            // The remaining ids are written back.
            String newArray = handler.owner.gson.toJson(handler.owner.notOpenedIds);
            handler.owner.prefs.edit().putString("notOpenedArray", newArray).apply();

            // update Bottom Activity
            if (handler.owner.e() != null) {
                ((BottomActivity)handler.owner.e()).refreshChatBadge();
            }
        }

        // update RecyclerView
        handler.owner.loadChatList();

        // refresh everything if the position is no longer in the list,
        // otherwise notify about the single position
        if (position >= handler.owner.chatItems.size()) {
            // The size is read after loadChats, so a position past the new end (for example the
            // removed last row) refreshes everything.
            handler.owner.adapter.notifyDataSetChanged();
        } else {
            handler.owner.adapter.notifyItemRemoved(position);
        }
    }
}
