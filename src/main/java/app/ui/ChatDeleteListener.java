/*
 * Confirms deletion of one chat from a delete dialog, acting on the shared ChatList screen and its
 * preferences. It first rebuilds the chat from the profile JSON stored under the other user's id.
 * If that profile's account type is "veho" and the user is not premium, it only opens the premium
 * dialog. Otherwise it starts an asynchronous Firestore delete of that user's messages, then
 * removes the user from the stored not-opened and chat-list arrays and drops the per-user code and
 * message entries. It then reloads the list and updates the adapter.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.BottomActivity;
import com.ixvebex.app.ChatList;

import app.util.PrefHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatDeleteListener implements DialogInterface.OnClickListener {
    public final ChatList chatList;
    /**
     * Only element 0 is used; it is replaced below with the rebuilt profile, and anyone holding
     * the same array sees the replacement.
     */
    public final ChatItem[] chats;
    public final int position;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The other user's profile is cached as JSON under their user id; with no entry,
        // accountType is blanked so the premium check below cannot match and deletion goes ahead.
        String previousStatus = chatList.prefs.getString(chats[0].userId, null);
        if (previousStatus != null) {
            String oldID = chats[0].id;
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            HashMap<String, Object> currentDict = chatList.gson.fromJson(previousStatus, type);
            chats[0] = chatList.chatActions.createProfile(currentDict, chats[0].userId, chatList.e(), chatList.s());
            // createProfile is given the user id but not the chat id, so the old chat id is copied
            // back onto the rebuilt item.
            chats[0].id = oldID;
        } else {
            chats[0].accountType = "";
        }

        if (chats[0].accountType.equals("veho") && !chatList.chatActions.isPremium(chatList.prefs)) {
            chatList.selectedChat = chats[0];
            chatList.showPremiumDialog();
        } else {
            // Removes every document in c/<googleID>/m whose field "i" equals the user id. The
            // local cleanup below runs at once and does not wait for this; if the query fails,
            // nothing is deleted remotely.
            FirebaseFirestore.getInstance().collection("c").
                    document(chatList.prefs.getString("googleID", "abc")).collection("m")
                    .whereEqualTo("i", chats[0].userId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {

                    if (task.isSuccessful()) {
                        for (DocumentSnapshot ds : task.getResult()) {
                            FirebaseFirestore.getInstance().collection("c").document(chatList.prefs.getString("googleID", "abc")).collection("m").document(ds.getId()).delete();
                        }
                    }
                }
            });


            // The not-opened list is reloaded from preferences before editing; a missing entry
            // leaves notOpenedIds empty, and it is written back only when the user id was in it.
            String notOpenedJSONString = chatList.prefs.getString("notOpenedArray", null);
            ArrayList<String> notOpenedArray = chatList.gson.fromJson(notOpenedJSONString, chatList.stringListType);
            chatList.notOpenedIds.clear();
            if (notOpenedArray != null) {
                chatList.notOpenedIds.addAll(notOpenedArray);
            }
            if (chatList.notOpenedIds.contains(chats[0].userId)) {
                chatList.notOpenedIds.remove(chats[0].userId);
                // Write back to SharedPrefs
                String notOpenedJSONStringCurrent2 = chatList.gson.toJson(chatList.notOpenedIds);
                PrefHelper.putString(chatList.prefs, "notOpenedArray", notOpenedJSONStringCurrent2);
                // The badge is refreshed only while the screen is attached to a host, which must
                // be a BottomActivity for the cast to work.
                if (chatList.e() != null) {
                    ((BottomActivity) chatList.e()).refreshChatBadge();
                }
            }


            Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType();
            String alreadyOpenedArrayString = chatList.prefs.getString("chatListArray", null);
            chatList.chatListItems = chatList.gson.fromJson(alreadyOpenedArrayString, type);
            if (chatList.chatListItems == null) {
                chatList.chatListItems = new ArrayList<>();
            }

            // The index found in iDs is used directly on chatListItems, so the two lists must stay
            // in step item for item.
            ArrayList<String> iDs = new ArrayList<>();
            for (int i = 0; i < chatList.chatListItems.size(); ) {
                HashMap<String, String> map = chatList.chatListItems.get(i);
                i = PrefHelper.addAndAdvance(map, "userID", iDs, i, 1);
            }
            if (iDs.contains(chats[0].userId)) {

                int indexx = iDs.indexOf(chats[0].userId);
                chatList.chatListItems.remove(indexx);
                SharedPreferences.Editor editor = chatList.prefs.edit();

                PrefHelper.putJson(chatList.gson, chatList.chatListItems, editor, "chatListArray");
            }

            // Drops the stored code for this user, kept under "code_" followed by the user id.
            String code_key = PrefHelper.newBuilder("code_").append(chats[0].userId).toString();
            chatList.prefs.edit().remove(code_key).apply();

            chatList.loadChatList();
            // After the reload, a position past the new end triggers a full refresh; for example,
            // with 3 items left and position 3 the whole list is redrawn, while position 1
            // animates just that row's removal.
            if (position >= chatList.chatItems.size()) {
                chatList.adapter.notifyDataSetChanged();
            } else {
                chatList.adapter.notifyItemRemoved(position);
            }
            // The chat's message history, kept under "messagesArray_" plus the user id, is removed
            // only after the list has been updated.
            String dictName = PrefHelper.newBuilder("messagesArray_").append(chats[0].userId).toString();
            chatList.prefs.edit().remove(dictName).apply();
        }
    }

    public ChatDeleteListener(ChatList chatList, ChatItem[] chats, int position) {
        this.chatList = chatList;
        this.chats = chats;
        this.position = position;
    }
}
