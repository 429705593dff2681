/*
 * Handles a purchase history query on the VIP screen to restore a subscription. When the query
 * succeeds with at least one record and no restore has been sent yet, it takes the newest record
 * and saves its token and product id to preferences. It also adds them as a document under the
 * user's "vip_android" collection in Firestore. In every case it then shows a dialog saying the
 * restore is under way or has failed, unless the screen is finishing.
 */
package app.ui;

import app.util.PrefHelper;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.R;
import com.ixvebex.app.VIP;

import java.util.HashMap;
import java.util.List;

public class PurchaseCallback implements com.android.billingclient.api.PurchaseHistoryResponseListener {
    public final VIP vip;

    public PurchaseCallback(VIP vIP) {
        this.vip = vIP;
    }

    public void onPurchaseHistoryResponse(com.android.billingclient.api.BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        // Set before any branch, so it holds after success and failure alike.
        this.vip.created = true;
        String title;
        String message;
        // Response code 0 is BillingResponseCode.OK; a null or empty list counts as nothing
        // bought.
        if (billingResult.getResponseCode() == 0 && list != null && list.size() != 0) {
            // billingState is set to 2 below once a restore is sent, so a later response skips the
            // write but still shows the in-progress dialog.
            if (this.vip.billingState != 2) {
                // pick the most recent purchase
                PurchaseHistoryRecord latest = null;
                for (PurchaseHistoryRecord record : list) {
                    // Only a strictly later time replaces the pick, so among equal times the first
                    // record wins; because the list is not empty, latest is always set.
                    if (latest == null || latest.getPurchaseTime() < record.getPurchaseTime()) {
                        latest = record;
                    }
                }
                // "saveTransaction" stays set to "2" until Firestore confirms the write, when the
                // success listener removes it.
                PrefHelper.putString(this.vip.prefs, "saveTransaction", "2");
                String optString = latest.getPurchaseToken();
                PrefHelper.putString(this.vip.prefs, "purchaseToken", optString);
                String productId = latest.getSku();
                this.vip.prefs.edit().putString("subscriptionID", productId).apply();
                HashMap hashMap = new HashMap();
                hashMap.put("purchaseToken", optString);
                // Read back from preferences: a null product id would leave the key unset, and the
                // fallback id would be sent instead.
                hashMap.put("subscriptionID", this.vip.prefs.getString("subscriptionID", "1month_twiq_vip_android"));
                // Set before the write finishes so that repeated responses add no second document.
                // The failure listener resets it to 0, so the next response writes again.
                this.vip.billingState = 2;
                // Both listeners run on the main thread; "abc" is the document id used when no
                // googleID is stored.
                FirebaseFirestore.getInstance().collection("u").document(this.vip.prefs.getString("googleID", "abc")).collection("vip_android").add(hashMap).addOnSuccessListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.firestore.DocumentReference>() {
                    public void onSuccess(com.google.firebase.firestore.DocumentReference documentReference) {
                        PrefHelper.remove(PurchaseCallback.this.vip.prefs, "saveTransaction");
                    }
                }).addOnFailureListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, new com.google.android.gms.tasks.OnFailureListener() {
                    public void onFailure(Exception exception) {
                        PurchaseCallback.this.vip.billingState = 0;
                    }
                });
            }
            title = this.vip.getString(R.string.WIEDERHERSTELLUNG_LAEUFT);
            message = this.vip.getString(R.string.WIR_UEBERPRUEFEN);
        } else {
            title = this.vip.getString(R.string.WIEDERHERSTELLUNG_FEHLGESCHLAGEN);
            message = this.vip.getString(R.string.NOCH_NICHT_GEKAUFT);
        }
        if (!this.vip.isFinishing()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.vip.context);
            builder.setTitle(title).setMessage(message).setNegativeButton("OK", null);
            builder.create().show();
        }
    }
}
