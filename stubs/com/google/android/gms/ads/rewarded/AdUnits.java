// Data for the AdMob stand-in: the reward of each rewarded ad unit (as set in the ad console).
// Columns: ad unit id, reward amount. The row "*" is for any unit not listed.
package com.google.android.gms.ads.rewarded;

final class AdUnits {
    static final Object[][] ROWS = {
        {"*", 10},
    };

    static int reward(String adUnitId) {
        int amount = 0;
        for (Object[] row : ROWS) {
            if (row[0].equals(adUnitId)) return (Integer) row[1];
            if (row[0].equals("*")) amount = (Integer) row[1];
        }
        return amount;
    }

    private AdUnits() {
    }
}
