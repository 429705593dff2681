/*
 * Handles the billing library's consume callback for a request-again purchase. When the response
 * code is 0, it records the purchase token locally and adds a document to the requestAgain_android
 * subcollection of the user's document in collection "u". That document holds the token, the SKU,
 * the open count, the install date from "anfang" and a server timestamp. When the write succeeds
 * the token is removed, boughtRequestAgain is set to "2", the requested and denied arrays are
 * cleared and the list is rebuilt; when it fails an error dialog is shown.
 */
package app.ui;

import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.R;
import com.ixvebex.app.RequestAgain;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Executor;

public class PurchaseTokenReset implements com.android.billingclient.api.ConsumeResponseListener {
    public final Purchase purchase;
    public final RequestAgain activity;

    @Override
    public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String str) {
        // Response code 0 is BillingResponseCode.OK; any other code skips the upload and only sets
        // purchaseReady.
        if (billingResult.getResponseCode() == 0) {
            // The token stays in purchaseTokenRequestAgain from here until the Firestore write
            // succeeds, at which point the success listener removes it.
            this.activity.prefs.edit().putString("purchaseTokenRequestAgain", this.purchase.getPurchaseToken()).apply();
            Calendar instance = Calendar.getInstance();
            // A missing "anfang" gives 0, so downloadDate becomes the start of the epoch.
            instance.setTimeInMillis(this.activity.prefs.getLong("anfang", (long) 0));
            HashMap hashMap = new HashMap<>();
            hashMap.put("purchaseToken", this.purchase.getPurchaseToken());
            hashMap.put("downloadDate", instance.getTime());
            hashMap.put("howOftenOpen", this.activity.prefs.getInt("howOftenOpen", 0));
            hashMap.put("p", this.purchase.getSku());
            // serverTimestamp makes Firestore fill "t" at write time instead of using the device
            // clock.
            hashMap.put("t", com.google.firebase.firestore.FieldValue.serverTimestamp());
            final com.google.firebase.firestore.DocumentReference p = FirebaseFirestore.getInstance().collection("u").document(this.activity.prefs.getString("googleID", "abc"));
            com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentReference> addTask = p.collection("requestAgain_android").add(hashMap);
            final String boughtKey = "boughtRequestAgain";

            // once the request is stored, reset the local state and inform the user
            com.google.android.gms.tasks.OnSuccessListener<Object> onSuccess = new com.google.android.gms.tasks.OnSuccessListener<Object>() {
                @Override
                public void onSuccess(Object result) {
                    PurchaseTokenReset.this.activity.prefs.edit().remove("purchaseTokenRequestAgain").apply();
                    SharedPreferences sharedPreferences = PurchaseTokenReset.this.activity.prefs;
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString(boughtKey, "2");
                    edit.apply();
                    PurchaseTokenReset.this.activity.prefs.edit().remove("requestedArray").apply();
                    PurchaseTokenReset.this.activity.prefs.edit().remove("deniedArray").apply();
                    // buildItems() and notifyDataSetChanged() run after both arrays are removed,
                    // so the refreshed list is built with those keys absent.
                    PurchaseTokenReset.this.activity.buildItems();
                    PurchaseTokenReset.this.activity.adapter.notifyDataSetChanged();
                    // The dialog is skipped when the activity is finishing, because an AlertDialog
                    // needs a live window to attach to.
                    if (!PurchaseTokenReset.this.activity.isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseTokenReset.this.activity);
                        builder.setTitle(PurchaseTokenReset.this.activity.getString(R.string.ERFOLGREICH_ZURUECKGESETZT));
                        builder.setMessage(PurchaseTokenReset.this.activity.getString(R.string.BIS_ZU_20SEK));
                        builder.setNegativeButton("OK", null);
                        builder.create().show();
                    }
                }
            };

            // Both listeners run on the main thread, where the preference edits, the adapter
            // refresh and the dialogs take place.
            Executor executor = com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD;

            com.google.android.gms.tasks.OnFailureListener onFailure = new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception exc) {
                    // On failure purchaseTokenRequestAgain is left in place, and the only effect
                    // is the error dialog.
                    if (!PurchaseTokenReset.this.activity.isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseTokenReset.this.activity);
                        builder.setTitle(PurchaseTokenReset.this.activity.getString(R.string.FEHLER_));
                        builder.setMessage(PurchaseTokenReset.this.activity.getString(R.string.NICHT_ERFOLGREICH_ZURUECKGESETZT));
                        builder.setNegativeButton("OK", null);
                        builder.create().show();
                    }
                }
            };

            addTask.addOnSuccessListener(executor, onSuccess);
            addTask.addOnFailureListener(executor, onFailure);
        }
        // Runs after every callback, whatever billingResult.getResponseCode() holds.
        this.activity.purchaseReady = true;
    }

    public PurchaseTokenReset(RequestAgain requestAgain, Purchase purchase2) {
        this.activity = requestAgain;
        this.purchase = purchase2;
    }
}
