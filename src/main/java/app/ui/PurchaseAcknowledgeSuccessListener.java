/*
 * Runs when a Firestore write returning a DocumentReference succeeds. It clears the
 * saveTransaction flag, stores a plan code derived from the SKU under the VIP plan key and
 * refreshes the VIP cards. If Google Play has not yet acknowledged the purchase, it then sends the
 * acknowledgement through the billing client with a BackgroundListener.
 */
package app.ui;

import com.android.billingclient.api.Purchase;
import com.ixvebex.app.VIP;

import app.util.PrefHelper;

public class PurchaseAcknowledgeSuccessListener implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.firestore.DocumentReference> {
    public final VIP vip;
    public final Purchase purchase;

    public PurchaseAcknowledgeSuccessListener(VIP vip, Purchase purchase) {
        this.vip = vip;
        this.purchase = purchase;
    }

    @Override
    public void onSuccess(com.google.firebase.firestore.DocumentReference obj) {
        String plan = "0";
        PrefHelper.remove(this.vip.prefs, "saveTransaction");
        // SKU substrings are tested in order: year gives 6, 6months gives 4, week gives 1, and
        // anything else gives 2. For example, an SKU containing both year and week maps to 6
        // because year is tested first.
        if (this.purchase.getSku().contains("year")) {
            plan = "6";
        }else if (this.purchase.getSku().contains("6months")){
            plan = "4";
        } else if (this.purchase.getSku().contains("week")) {
            plan = "1";
        } else {
            plan = "2";
        }
        this.vip.prefs.edit().putString(this.vip.planKey, plan).apply();
        this.vip.refreshCards();
        // Purchases that are already acknowledged stop here; an unacknowledged purchase without a
        // token throws IllegalArgumentException.
        if (!this.purchase.isAcknowledged()) {
            String externalTransactionId = this.purchase.getPurchaseToken();
            if (externalTransactionId != null) {
                com.android.billingclient.api.AcknowledgePurchaseParams params = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(externalTransactionId).build();
                BackgroundListener listener = new BackgroundListener(this);
                // acknowledge the purchase with the billing client
                this.vip.billingClient.acknowledgePurchase(params, listener);
                return;
            }
            throw new IllegalArgumentException("Purchase token must be set");
        }
    }
}
