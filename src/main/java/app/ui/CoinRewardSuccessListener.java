/*
 * Success callback for a task with no result value that adds 500 to the stored restCoins count,
 * raises extraBoost to at least 2, and sets downloadStartCoins to "2".
 */
package app.ui;

import com.google.android.gms.tasks.OnSuccessListener;
import com.ixvebex.app.MyApplication;

import app.util.PrefHelper;

public class CoinRewardSuccessListener implements OnSuccessListener<Void> {

    public final MyApplication application;

    public CoinRewardSuccessListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onSuccess(Void aVoid) {
        int restCoins = application.prefs.getInt("restCoins", 0);
        restCoins += 500;
        application.prefs.edit().putInt("restCoins", restCoins).apply();
        int extraBoost = application.prefs.getInt("extraBoost", 0);
        // This only ever raises the value: a stored 3 stays 3, while a missing key, 0 or 1 becomes
        // 2.
        if (extraBoost < 2)
            application.prefs.edit().putInt("extraBoost", 2).apply();
        PrefHelper.putString(application.prefs, "downloadStartCoins", "2");
    }
}
