/*
 * When a purchase retry request succeeds, removes the requestedArray, deniedArray and
 * purchaseTokenRequestAgain entries from the application's preferences and stores "2" under
 * boughtRequestAgain.
 */
package app.ui;

import app.util.PrefHelper;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.ixvebex.app.MyApplication;

public class PurchaseRetrySuccessListener implements OnSuccessListener {
    public final MyApplication application;

    public PurchaseRetrySuccessListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onSuccess(Object result) {
        PrefHelper.remove(application.prefs, "requestedArray");
        PrefHelper.remove(application.prefs, "deniedArray");
        PrefHelper.remove(application.prefs, "purchaseTokenRequestAgain");
        // apply() writes asynchronously: the value is visible in memory at once but may reach disk
        // later.
        application.prefs.edit().putString("boughtRequestAgain", "2").apply();
        Log.i("hallo", "retry request again purchase success");
    }
}
