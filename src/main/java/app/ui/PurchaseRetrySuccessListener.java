package app.ui;

import android.util.Log;

import com.ixvebex.app.MyApplication;

public class PurchaseRetrySuccessListener implements d.e.b.c.o.g {
    public final MyApplication application;

    public PurchaseRetrySuccessListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void a(Object result) {
        // Clears the retry state and then marks boughtRequestAgain "2". apply writes
        // asynchronously, so a read right after may still race the disk write.
        d.a.b.a.a.E(application.prefs, "requestedArray");
        d.a.b.a.a.E(application.prefs, "deniedArray");
        d.a.b.a.a.E(application.prefs, "purchaseTokenRequestAgain");
        application.prefs.edit().putString("boughtRequestAgain", "2").apply();
        Log.i("hallo", "retry request again purchase success");
    }
}
