/*
 * Handles the chat dialog button that leads to premium. It dismisses the current dialog, clears
 * the chat's pending dialog and shows a second dialog with online information. That dialog's
 * cancel button only dismisses it. Its positive button carries a label built by the chat helper
 * from prefs; it logs a Firebase Analytics event and opens the VIP screen with the extra
 * "whichInt" = 1.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvebex.app.Chat;
import com.ixvebex.app.R;
import com.ixvebex.app.VIP;

public class BecomePremiumDialogListener implements DialogInterface.OnClickListener {
    public final Chat chat;

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        // Gemerkten Dialog-Zustand zurücksetzen
        chat.pendingDialog = null;
        // Built on the Chat activity itself, while the premium button's label and the analytics
        // call use chat.context.
        AlertDialog premiumOnlineDialog = new AlertDialog.Builder(chat).create();
        premiumOnlineDialog.setTitle(chat.getString(R.string.ONLINE_INFO));
        premiumOnlineDialog.setMessage(chat.getString(R.string.ONLINE_INFO_GET_VIP));
        premiumOnlineDialog.setButton(AlertDialog.BUTTON_NEGATIVE, chat.getString(R.string.ABBRECHEN_), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        premiumOnlineDialog.setButton(AlertDialog.BUTTON_POSITIVE, chat.helper.getPremiumButtonText(chat.context, chat.prefs), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogue, int which) {
                dialogue.dismiss();
                // Logs "becomePremiumOnlineInfo" with an empty Bundle before the VIP screen is
                // started.
                FirebaseAnalytics.getInstance(chat.context).logEvent("becomePremiumOnlineInfo", new Bundle());
                Intent intent = new Intent(chat, VIP.class);
                // Den Wert 1 an VIP-Activity mitgeben, damit man weiß von welcher VC der
                // VIP Screen aufgerufen wurde
                intent.putExtra("whichInt", 1);
                chat.startActivity(intent);
            }
        });
        premiumOnlineDialog.show();
    }

    public BecomePremiumDialogListener(Chat chat) {
        this.chat = chat;
    }
}
