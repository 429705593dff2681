/*
 * Receives Play Billing purchase-acknowledgement results, but the callback body is empty and the
 * constructor does not store its listener argument.
 */
package app.ui;

public class BackgroundListener implements com.android.billingclient.api.AcknowledgePurchaseResponseListener {

    public BackgroundListener(PurchaseAcknowledgeSuccessListener listener) {
    }

    @Override
    public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
    }
}
