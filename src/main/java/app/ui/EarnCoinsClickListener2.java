/*
 * Handles taps on rows of the earn-coins list, choosing an action by adapter position. Row 0
 * records the check-in time, adds 300 coins, raises the "extraBoost" counter, redraws that row and
 * writes a server timestamp to Firestore. Row 1 logs an analytics event and opens the VIP screen.
 * Row 3 opens an Instagram profile, or its store page, and records the visit in Firestore. Other
 * positions do nothing. The EarnCoins activity is reached by casting the adapter's listener to
 * EarnCoins.InstaSaveHolder.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.EarnCoins;
import com.ixvebex.app.VIP;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.HashMap;

public class EarnCoinsClickListener2 implements View.OnClickListener {
    public final EarnCoinsAdapter.EarnCoinsViewHolder owner;

    @Override
    public void onClick(View v) {
        EarnCoinsAdapter.CheckinListener listener = owner.adapter.listener;
        int position = owner.getAdapterPosition();
        // The adapter's listener must be an EarnCoins.InstaSaveHolder; any other CheckinListener
        // makes this cast throw.
        EarnCoins.InstaSaveHolder instaSaveHolder = (EarnCoins.InstaSaveHolder) listener;
        if (position == 0) {
            // klick bei daily login
            // lastCheckin
            instaSaveHolder.earnCoins.prefs.edit().putLong("lastCheckinDate", instaSaveHolder.earnCoins.helper.getNewestTimestamp(instaSaveHolder.earnCoins.context).getTime()).apply();

            // Coins are added locally right away, before the Firestore write below has succeeded
            // or failed.
            instaSaveHolder.earnCoins.helper.addCoins(instaSaveHolder.earnCoins.prefs, instaSaveHolder.earnCoins.coinsLabel, 300);

            // extraBoost starts at 0 when unset, so the first check-in stores 1.
            instaSaveHolder.earnCoins.prefs.edit().putInt("extraBoost", instaSaveHolder.earnCoins.prefs.getInt("extraBoost", 0) + 1).apply();
            // Rebinds row 0 so it is redrawn from the preferences just written.
            instaSaveHolder.earnCoins.adapter.notifyItemChanged(0);

            HashMap<String, Object> docData = new HashMap<>();
            docData.put("t", com.google.firebase.firestore.FieldValue.serverTimestamp());
            // Stores a server-side timestamp at co/<googleID>/co/ci; both callbacks run on the
            // main thread so they may touch views.
            Task<Void> task = FirebaseFirestore.getInstance().collection("co").document(instaSaveHolder.earnCoins.prefs.getString("googleID", "abc")).collection("co").document("ci").set(docData);
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new VoidSuccessListener(instaSaveHolder));
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new DailyLoginFailureListener(instaSaveHolder));
        } else if (position == 1) {
            // Becoming VIP
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance(instaSaveHolder.earnCoins.context).logEvent("becomeVIPEarnCoins", bundle);
            Intent intent = new Intent(instaSaveHolder.earnCoins, VIP.class);
            instaSaveHolder.earnCoins.startActivity(intent);
        } else if (position == 3) {
            // The profile handle comes from preferences, with a built-in fallback handle when none
            // is stored.
            Uri uri = Uri.parse("http://instagram.com/_u/" + instaSaveHolder.earnCoins.prefs.getString("instaName", "twiqapp"));
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

            // Restricting the intent to the Instagram app means startActivity throws
            // ActivityNotFoundException when it is not installed, and the catch then opens its
            // Play Store page instead.
            likeIng.setPackage("com.instagram.android");

            try {
                instaSaveHolder.earnCoins.startActivity(likeIng);
            } catch (ActivityNotFoundException e) {
                instaSaveHolder.earnCoins.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.instagram.android")));
            }

            HashMap<String, Object> docData = new HashMap<>();
            docData.put("t", com.google.firebase.firestore.FieldValue.serverTimestamp());
            // The document id is the Instagram name, so repeated taps overwrite the same document
            // instead of adding new ones.
            Task<Void> task = FirebaseFirestore.getInstance().collection("co").document(instaSaveHolder.earnCoins.prefs.getString("googleID", "abc")).collection("in").document(instaSaveHolder.earnCoins.prefs.getString("instaName", "twiqapp")).set(docData);
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new InstaVerifyListener(instaSaveHolder));
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new InstaSaveFailureListener(instaSaveHolder));
        }
    }

    /**
     * Only the view holder is stored; the adapter is reached later through owner.adapter.
     */
    public EarnCoinsClickListener2(EarnCoinsAdapter.EarnCoinsViewHolder owner, EarnCoinsAdapter adapter) {
        this.owner = owner;
    }
}
