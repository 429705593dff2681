/*
 * Called when the billing library finishes consuming a purchase. On success, it adds boost units
 * to the stored extraBoost according to the product, records the purchase as a new Firestore
 * document under the user's power_android collection, and shows a thank-you alert. Whatever the
 * response, purchaseReady is set to true at the end.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.PowerBooster;
import com.ixvebex.app.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class PurchaseVerificationListener implements com.android.billingclient.api.ConsumeResponseListener {

    /**
     * Supplies prefs, the three product ids with their unit counts, the dialog context and the
     * purchaseReady flag.
     */
    public final PowerBooster booster;
    public final Purchase purchase;

    public PurchaseVerificationListener(PowerBooster booster, Purchase purchase) {
        this.booster = booster;
        this.purchase = purchase;
    }

    @Override
    public void onConsumeResponse(com.android.billingclient.api.BillingResult result, String purchaseToken) {
        // 0 is BillingResponseCode.OK; any other code skips crediting, recording and the alert.
        if (result.getResponseCode() == 0) {
            // Units are added to what is stored; with 5 stored and a plan worth 10, extraBoost
            // becomes 15. A product matching none of the three ids adds nothing but is still
            // recorded below.
            if (purchase.getSku().equals(booster.sku1Id)) {
                booster.prefs.edit().putInt("extraBoost", booster.prefs.getInt("extraBoost", 0) + booster.plan1Units).apply();
            } else if (purchase.getSku().equals(booster.sku2Id)) {
                booster.prefs.edit().putInt("extraBoost", booster.prefs.getInt("extraBoost", 0) + booster.plan2Units).apply();
            } else if (purchase.getSku().equals(booster.sku3Id)) {
                booster.prefs.edit().putInt("extraBoost", booster.prefs.getInt("extraBoost", 0) + booster.plan3Units).apply();
            }

            // anfang holds a millisecond time; with nothing stored, 0 makes downloadDate the
            // epoch.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(booster.prefs.getLong("anfang", 0));

            Map<String, Object> update = new HashMap<>();
            update.put("purchaseToken", purchase.getPurchaseToken());
            update.put("downloadDate", cal.getTime());
            update.put("howOftenOpen", booster.prefs.getInt("howOftenOpen", 0));
            update.put("p", purchase.getSku());
            // serverTimestamp has Firestore fill "t" with the server's time at write, not the
            // device clock.
            update.put("t", com.google.firebase.firestore.FieldValue.serverTimestamp());

            // add() creates a new document with a generated id, so each successful consume
            // response writes its own record; "abc" is the fallback when no googleID is stored.
            com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentReference> task = FirebaseFirestore.getInstance()
                    .collection("u")
                    .document(booster.prefs.getString("googleID", "abc"))
                    .collection("power_android")
                    .add(update);
            Executor executor = com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD;
            // Both listeners run on the main thread and do nothing; the boost credit above does
            // not depend on the write's outcome.
            task.addOnSuccessListener(executor, new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.firestore.DocumentReference>() {
                @Override
                public void onSuccess(com.google.firebase.firestore.DocumentReference documentReference) {}
            });
            task.addOnFailureListener(executor, new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception e) {}
            });

            // The alert is skipped on a finishing activity, where attaching a window can fail.
            if (!booster.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(booster.context);
                builder.setTitle(booster.getString(R.string.KAUF_ERFOLGREICH));
                builder.setMessage(R.string.DANKE_VERTRAUEN);
                // A null listener makes OK simply close the dialog.
                builder.setNegativeButton("OK", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
        // Runs for every response code, including failures.
        booster.purchaseReady = true;
    }
}
