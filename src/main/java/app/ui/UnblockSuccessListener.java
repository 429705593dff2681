/*
 * Once the unblock task succeeds, removes the "iBlockedHim_" flag for the chat partner and
 * invalidates the options menu so it is rebuilt without that flag.
 */
package app.ui;

import com.google.android.gms.tasks.OnSuccessListener;
import com.ixvebex.app.Chat;

public class UnblockSuccessListener implements OnSuccessListener<Void> {
    public final Chat chat;

    @Override
    public void onSuccess(Void unused) {
        chat.prefs.edit().remove("iBlockedHim_" + chat.partnerId).apply();
        chat.invalidateOptionsMenu();
    }

    public UnblockSuccessListener(Chat chat) {
        this.chat = chat;
    }
}
