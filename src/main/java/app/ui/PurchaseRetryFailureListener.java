/*
 * Failure callback for a purchase retry request that only writes an info log line; the exception
 * and the application argument go unused.
 */
package app.ui;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.ixvebex.app.MyApplication;

public class PurchaseRetryFailureListener implements OnFailureListener {

    public PurchaseRetryFailureListener(MyApplication application) {

    }

    @Override
    public void onFailure(Exception e) {
        Log.i("hallo", "retry request again purchase fail");
    }
}
