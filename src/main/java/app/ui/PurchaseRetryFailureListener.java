package app.ui;

import android.util.Log;

import com.ixvebex.app.MyApplication;

public class PurchaseRetryFailureListener implements d.e.b.c.o.f {

    public PurchaseRetryFailureListener(MyApplication application) {

    }

    @Override
    public void b(Exception e) {
        Log.i("hallo", "retry request again purchase fail");
    }
}
