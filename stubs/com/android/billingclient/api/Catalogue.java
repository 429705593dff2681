// Data for the Play Billing stand-in: the store's product list (the SKU ids the app asks for).
// Columns: id, type, price, price in micros, intro price, intro micros, free trial.
package com.android.billingclient.api;

final class Catalogue {
    static final String[][] ROWS = {
        {"1month_twiq_vip_android", "subs", "9,99 €", "9990000", "", "0", ""},
        {"6months_twiq_vip_android2", "subs", "39,99 €", "39990000", "", "0", ""},
        {"1year_twiq_vip_android2", "subs", "59,99 €", "59990000", "", "0", ""},
        {"1week_twiq_premium_android", "subs", "2,99 €", "2990000", "", "0", ""},
        {"1month_twiq_premium_android", "subs", "7,99 €", "7990000", "", "0", ""},
        {"6months_twiq_premium_android", "subs", "29,99 €", "29990000", "", "0", ""},
        {"4power_twiq_android", "inapp", "1,99 €", "1990000", "", "0", ""},
        {"5power_twiq_android", "inapp", "6,99 €", "6990000", "", "0", ""},
        {"6power_twiq_android", "inapp", "9,99 €", "9990000", "", "0", ""},
        {"request_again_twiq_android", "inapp", "1,99 €", "1990000", "", "0", ""},
        {"replay_right_twiq_android", "inapp", "0,99 €", "990000", "", "0", ""},
    };

    private Catalogue() {
    }
}
