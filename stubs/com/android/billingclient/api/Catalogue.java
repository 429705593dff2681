// Data for the Play Billing stand-in: the store's product list (the SKU ids the app asks for).
// Columns: id, type, title, price, price in micros, period, intro price, intro micros, free trial.
package com.android.billingclient.api;

final class Catalogue {
    static final String[][] ROWS = {
        {"1month_twiq_vip_android", "subs", "VIP 1 Monat", "9,99 €", "9990000", "P1M", "", "0", ""},
        {"6months_twiq_vip_android2", "subs", "VIP 6 Monate", "39,99 €", "39990000", "P6M", "", "0", ""},
        {"1year_twiq_vip_android2", "subs", "VIP 1 Jahr", "59,99 €", "59990000", "P1Y", "", "0", ""},
        {"1week_twiq_premium_android", "subs", "Premium 1 Woche", "2,99 €", "2990000", "P1W", "", "0", ""},
        {"1month_twiq_premium_android", "subs", "Premium 1 Monat", "7,99 €", "7990000", "P1M", "", "0", ""},
        {"6months_twiq_premium_android", "subs", "Premium 6 Monate", "29,99 €", "29990000", "P6M", "", "0", ""},
        {"4power_twiq_android", "inapp", "6 Power-Booster", "1,99 €", "1990000", "", "", "0", ""},
        {"5power_twiq_android", "inapp", "30 Power-Booster", "6,99 €", "6990000", "", "", "0", ""},
        {"6power_twiq_android", "inapp", "60 Power-Booster", "9,99 €", "9990000", "", "", "0", ""},
        {"request_again_twiq_android", "inapp", "Erneut anfragen", "1,99 €", "1990000", "", "", "0", ""},
        {"replay_right_twiq_android", "inapp", "Erneut ansehen", "0,99 €", "990000", "", "", "0", ""},
    };

    private Catalogue() {
    }
}
