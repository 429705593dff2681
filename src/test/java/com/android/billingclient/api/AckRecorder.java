package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Test helper: a billing client that keeps the tokens the app acknowledges. */
public class AckRecorder extends BillingClient {
    public final List<String> acknowledged = new ArrayList<>();

    public AckRecorder() {
        super(null);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        acknowledged.add(params.token);
        super.acknowledgePurchase(params, l);
    }
}
