package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.BottomActivity;
import com.ixvebex.app.ChatList;

import app.util.PrefHelper;
import d.e.b.c.o.OnCompleteListener;
import d.e.b.c.o.Task;
import d.e.e.z.DocumentSnapshot;
import d.e.e.z.QuerySnapshot;
import d.e.g.b0.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles the delete confirmation for a chat. chats has one element so that slot 0 can be
 * replaced.
 */
public class ChatDeleteListener implements DialogInterface.OnClickListener {
    public final ChatList chatList;
    public final ChatMessage[] chats;
    public final int position;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Stored status JSON is keyed by the partner's userId. When it is present, the chat is
        // rebuilt from it but keeps its old id.
        String previousStatus = chatList.prefs.getString(chats[0].userId, null);
        if (previousStatus != null) {
            String oldID = chats[0].id;
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.b;
            HashMap<String, Object> currentDict = chatList.gson.fromJson(previousStatus, type);
            chats[0] = chatList.helper.parseChat(currentDict, chats[0].userId, chatList.e(), chatList.s());
            chats[0].id = oldID;
        } else {
            // With no stored data the status is empty, so the "veho" branch below cannot run.
            chats[0].status = "";
        }

        // A "veho" chat without access is opened instead of being deleted.
        if (chats[0].status.equals("veho") && !chatList.helper.hasAccess(chatList.prefs)) {
            chatList.pendingChat = chats[0];
            chatList.openChat();
        } else {
            // The remote cleanup completes asynchronously. The local steps below do not wait for
            // it or check its result.
            FirebaseFirestore.getInstance().a("c").
                    p(chatList.prefs.getString("googleID", "abc")).a("m")
                    .j("i", chats[0].userId).b(100L).a().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {

                    if (task.q()) {
                        for (DocumentSnapshot ds : task.m()) {
                            FirebaseFirestore.getInstance().a("c").p(chatList.prefs.getString("googleID", "abc")).a("m").p(ds.f()).b();
                        }
                    }
                }
            });


            String notOpenedJSONString = chatList.prefs.getString("notOpenedArray", null);
            ArrayList<String> notOpenedArray = chatList.gson.fromJson(notOpenedJSONString, chatList.notOpenedType);
            // notOpenedIds is reloaded from prefs before the removal, so the saved list is what
            // gets edited.
            chatList.notOpenedIds.clear();
            if (notOpenedArray != null) {
                chatList.notOpenedIds.addAll(notOpenedArray);
            }
            if (chatList.notOpenedIds.contains(chats[0].userId)) {
                chatList.notOpenedIds.remove(chats[0].userId);
                // Write back to SharedPrefs
                String notOpenedJSONStringCurrent2 = chatList.gson.toJson(chatList.notOpenedIds);
                PrefHelper.saveString(chatList.prefs, "notOpenedArray", notOpenedJSONStringCurrent2);
                if (chatList.e() != null) {
                    ((BottomActivity) chatList.e()).refreshChatBadge();
                }
            }


            Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.b;
            String alreadyOpenedArrayString = chatList.prefs.getString("chatListArray", null);
            chatList.chatListItems = chatList.gson.fromJson(alreadyOpenedArrayString, type);
            if (chatList.chatListItems == null) {
                chatList.chatListItems = new ArrayList<>();
            }

            // iDs runs parallel to chatListItems so that indexOf points at the entry to remove.
            // This holds only while each entry adds exactly one id.
            ArrayList<String> iDs = new ArrayList<>();
            for (int i = 0; i < chatList.chatListItems.size(); ) {
                HashMap<String, String> map = chatList.chatListItems.get(i);
                i = PrefHelper.addUserId(map, "userID", iDs, i, 1);
            }
            if (iDs.contains(chats[0].userId)) {

                int indexx = iDs.indexOf(chats[0].userId);
                // Only the first entry with this userId is removed.
                chatList.chatListItems.remove(indexx);
                SharedPreferences.Editor editor = chatList.prefs.edit();

                PrefHelper.saveList(chatList.gson, chatList.chatListItems, editor, "chatListArray");
            }

            // The partner's code_ and messagesArray_ entries are removed from prefs as well.
            String code_key = PrefHelper.startBuilder("code_").append(chats[0].userId).toString();
            chatList.prefs.edit().remove(code_key).apply();

            chatList.refreshList();
            if (position >= chatList.chatItems.size()) {
                chatList.adapter.a_4.b();
            } else {
                chatList.adapter.h(position);
            }
            String dictName = PrefHelper.startBuilder("messagesArray_").append(chats[0].userId).toString();
            chatList.prefs.edit().remove(dictName).apply();
        }
    }

    public ChatDeleteListener(ChatList chatList, ChatMessage[] chats, int position) {
        this.chatList = chatList;
        this.chats = chats;
        this.position = position;
    }
}
