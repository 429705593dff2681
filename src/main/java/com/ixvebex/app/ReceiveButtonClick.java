/*
 * Handles the accept and decline buttons of a chat request notification. It turns the "PUSH" map
 * extra into a ChatItem, then starts or removes the chat through matchService and cancels the
 * notification. Finally it sends a local "NEW_PUSH" broadcast carrying an empty map. Actions with
 * neither prefix only build the item.
 */
package com.ixvebex.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.ChatItem;
import app.ui.MainScreen;

import java.util.HashMap;

public class ReceiveButtonClick extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MainScreen matchService = new MainScreen();
        // The "PUSH" extra is required; "i", "u" and "y" fill id, name and note and may be absent.
        HashMap<String, String> extras = (HashMap<String, String>) intent.getSerializableExtra("PUSH");
        ChatItem item = new ChatItem();
        item.id = extras.get("i");
        item.name = extras.get("u");
        item.note = extras.get("y");
        // A missing "ve" becomes the empty string.
        item.version = extras.get("ve") != null ? extras.get("ve") : "";

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id follows the prefix: "accept12" gives substring(6) = "12", which
        // cancels tag "push", id 12. "decline12" gives the same through substring(7). A
        // non-numeric suffix throws NumberFormatException.
        if (action.startsWith("accept")) {
            matchService.startChatWith(context, context.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE), item);
            notificationManager.cancel("push", Integer.parseInt(action.substring(6)));
            Intent newPush = new Intent();
            HashMap<String, String> pushData = new HashMap<>();
            // Local broadcasts reach only receivers registered in this app's process.
            newPush.putExtra("PUSH_MAP", pushData);
            newPush.setAction("NEW_PUSH");
            LocalBroadcastManager.getInstance(context).sendBroadcast(newPush);
        } else if (action.startsWith("decline")) {
            matchService.removeChat(context.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE), item);
            notificationManager.cancel("push", Integer.parseInt(action.substring(7)));
            Intent newPush = new Intent();
            HashMap<String, String> pushData = new HashMap<>();
            newPush.putExtra("PUSH_MAP", pushData);
            newPush.setAction("NEW_PUSH");
            LocalBroadcastManager.getInstance(context).sendBroadcast(newPush);
        }
    }
}
