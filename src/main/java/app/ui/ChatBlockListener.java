/*
 * On a successful task, passes the "iBlockedHim_" prefix, the partner id, an editor on the chat's
 * preferences and the value "yes" to PrefHelper.appendAndPut, then invalidates the options menu so
 * it is rebuilt.
 */
package app.ui;

import android.content.SharedPreferences;

import app.util.PrefHelper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.ixvebex.app.Chat;

public class ChatBlockListener implements OnSuccessListener<Void> {

    public final Chat chat;

    public ChatBlockListener(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void onSuccess(Void aVoid) {
        //Save the user has absolutely blocked him
        SharedPreferences.Editor editor = chat.prefs.edit();
        PrefHelper.appendAndPut(PrefHelper.newBuilder("iBlockedHim_"), chat.partnerId, editor, "yes");

        //Update the menu
        chat.invalidateOptionsMenu();
    }
}
