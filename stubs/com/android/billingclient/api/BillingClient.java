// Stand-in for Play Billing's BillingClient: no network, no Play Store. It answers unpaid: the
// connection succeeds, there is no history, and a purchase flow ends as USER_CANCELED. SKU details
// come from Catalogue. Only a test's own call to setTestPurchases(...) makes a flow complete.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp", SUBS = "subs";
    }

    private static List<Purchase> testPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook, called by nothing in the app: the purchases a flow completes with and the
     * history reports (null or empty: unpaid again). */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // This always reports OK and never calls onBillingServiceDisconnected, while Play Billing
        // can report a lost service connection.
        StandIn.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Does nothing, so calls made after it still answer.
     */
    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<>();
        for (String[] row : Catalogue.ROWS) {
            if (row[1].equals(params.type) && params.skus.contains(row[0])) list.add(new SkuDetails(row));
        }
        StandIn.post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> done = new ArrayList<>();
        for (Purchase p : testPurchases) {
            if (params.skuDetails != null && p.getSku().equals(params.skuDetails.getSku())) done.add(p);
        }
        StandIn.post(() -> listener.onPurchasesUpdated(new BillingResult(done.isEmpty()
                ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), done.isEmpty() ? null : done));
        return new BillingResult(BillingResponseCode.OK);
    }

    private static BillingResult owned(String token) {
        for (Purchase p : testPurchases) {
            if (p.getPurchaseToken().equals(token)) return new BillingResult(BillingResponseCode.OK);
        }
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        // Consuming leaves the purchase in testPurchases, so its token stays owned and can be
        // consumed again with OK, unlike Play Billing.
        BillingResult r = owned(params.token);
        StandIn.post(() -> l.onConsumeResponse(r, params.token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        BillingResult r = owned(params.token);
        StandIn.post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    /**
     * skuType is ignored, so every test purchase is reported for either type, where Play Billing
     * filters by type.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        for (Purchase p : testPurchases) list.add(new PurchaseHistoryRecord(p.json));
        StandIn.post(() -> l.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), list));
    }
}
