// Stand-in for Play Billing's SkuDetails: one row of Catalogue.
package com.android.billingclient.api;

public class SkuDetails {
    private final String[] row;

    /**
     * Built from a Catalogue row, unlike Play Billing, whose constructor parses JSON.
     */
    SkuDetails(String[] row) {
        this.row = row;
    }

    public String getSku() {
        return row[0];
    }

    public String getPrice() {
        return row[2];
    }

    public long getPriceAmountMicros() {
        return Long.parseLong(row[3]);
    }

    public String getIntroductoryPrice() {
        return row[4];
    }

    public long getIntroductoryPriceAmountMicros() {
        return Long.parseLong(row[5]);
    }

    public String getFreeTrialPeriod() {
        return row[6];
    }
}
