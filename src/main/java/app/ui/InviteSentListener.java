/*
 * Handles a successful invitation send. In mode "s" it charges one invitation against the daily
 * quota or the extra stock, and in every mode it records the recipient as seen and shows a
 * confirmation dialog. The title and message start as the mail texts. The "s" branch swaps them
 * for the SMS texts and puts "+" in front of the phone. When the tutorial state is "2", a
 * tutorial-completion dialog and a 100-coin reward take the place of the plain confirmation.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvebex.app.R;
import com.ixvebex.app.TwiqInvite;

import app.util.PrefHelper;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;

public class InviteSentListener implements OnSuccessListener<Void> {

public final TwiqInvite invite;
public final String phone;
public final String mode;

public InviteSentListener(final TwiqInvite invite, final String phone, final String mode) {
    this.invite = invite;
    this.phone = phone;
    this.mode = mode;
}

@Override
public void onSuccess(Void aVoid) {
    String phoneLocal = phone;
    String titleText = invite.getString(R.string.MAIL_WURDE_VERSENDET);
    String messageText = invite.getString(R.string.MAIL_WURDE_VERSENDET_TEXT);

    if (mode.equals("s")) {
        MainScreen helper = invite.connectionChecker;
        Integer maxCDE = invite.prefs.getInt("maxCDE", 1);
        Context context = invite.context;
        // Quota left for the day under CDENumberDic, out of maxCDE, which defaults to 1 when
        // unset.
        Integer currentCDE = helper.getRemainingQuota("CDENumberDic", maxCDE, context);

        SharedPreferences prefs = context.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);

        Date date = helper.getNewestTimestamp(context);
        String todayStr = helper.formatDateKey(date);

        SharedPreferences.Editor edit;

        if (currentCDE == 0) {
            // Keine freien Einladungen mehr: stattdessen eine Extra-Einladung verbrauchen, falls vorhanden.
            Integer temp = prefs.getInt("extraCDE", 0);
            if (temp > 0) {
                edit = prefs.edit().putInt("extraCDE", (temp-1));
                edit.apply();
            }
        } else {
            // Records the count now used. With maxCDE 5 and currentCDE 2, currentInt becomes "4"
            // and is stored with the newest timestamp and its date key.
            int temp = maxCDE - currentCDE;
            HashMap<String, String> info = new HashMap<String, String>();
            info.put("currentInt", String.valueOf(temp+1));
            info.put("date", String.valueOf(date.getTime()));
            info.put("todayStr", todayStr);

            String tempString = prefs.getString("CDENumberDic", "");
            Type type = new MapToken(helper).getType();
            // Gson parses an empty stored string to null, so a fresh map is started. putAll then
            // overwrites only the three quota keys and keeps any others.
            HashMap<String, String> tempMap = helper.gson.fromJson(tempString, type);

            if (tempMap == null) {
                tempMap = new HashMap<String, String>();
            }
            tempMap.putAll(info);

            String toWrite = helper.gson.toJson(tempMap);
            edit = prefs.edit().putString("CDENumberDic", toWrite);
            edit.apply();
        }

        titleText = invite.getString(R.string.SMS_WURDE_VERSENDET);
        messageText = invite.getString(R.string.SMS_WURDE_VERSENDET_TEXT);

        phoneLocal = "+" + phone;
    }

    // Stores the lowercased recipient with the invite code and status "a"; in the SMS case the
    // recipient carries the "+" prefix.
    invite.connectionChecker.updateSeenEntry(invite.prefs, phoneLocal.toLowerCase(), invite.inviteCode, "a");

    // Dialogs are shown only while the activity is not finishing, because showing one on a closing
    // window fails.
    if (!invite.isFinishing()) {
        SharedPreferences prefs = invite.prefs;
        String geheimTutorialStr = prefs.getString("geheimTutorial", "0");

        // Tutorial state "2" ends here. It moves to "4" and is marked done, the list is refreshed,
        // and restCoins grows by 100, for example from 250 to 350.
        if (geheimTutorialStr.equals("2")) {
            TwiqInvite invite = this.invite;

            if (!invite.isFinishing()) {
                AlertDialog.Builder aD2 = new AlertDialog.Builder(invite);
                AlertDialog dialog2 = aD2.create();
                dialog2.setTitle(invite.getString(R.string.SCHRITT_DONE));
                dialog2.setMessage(invite.getString(R.string.SCHRITT_DONE_TEXT));
                dialog2.setButton(AlertDialog.BUTTON_POSITIVE, invite.getString(R.string.FERTIG_), new TwiqInviteDismissListener(invite));
                dialog2.show();
            }

            prefs = invite.prefs;

            PrefHelper.putString(prefs, "geheimTutorial", "4");
            SharedPreferences.Editor edit;

            invite.adapter.notifyDataSetChanged();

            PrefHelper.putString(prefs, "geheimTutorialDone", "2");

            Integer temp = prefs.getInt("restCoins", 0);
            temp += 100;
            edit = prefs.edit().putInt("restCoins", temp);
            edit.apply();

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(invite.context);
            PrefHelper.logEvent(analytics, "gTutEndAndroid");
        } else {
            TwiqInvite invite2 = this.invite;
            AlertDialog.Builder aD = new AlertDialog.Builder(invite2);
            AlertDialog dialog = aD.create();
            dialog.setTitle(titleText);
            dialog.setMessage(messageText);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new TwiqInviteDismissListener(invite2));
            dialog.show();
        }
    }
}

}
