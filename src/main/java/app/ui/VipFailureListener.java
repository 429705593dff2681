/*
 * Failure callback for a task started from VIP. Its body is empty, so a failure triggers no
 * action, and it does not store the VIP argument.
 */
package app.ui;

import com.google.android.gms.tasks.OnFailureListener;
import com.ixvebex.app.VIP;

public class VipFailureListener implements OnFailureListener {

    @Override
    public void onFailure(Exception e) {

    }

    public VipFailureListener(VIP vip) {

    }
}
