/*
 * Task success handler for a Void result; it takes no action when the task succeeds.
 */
package app.ui;

import com.ixvebex.app.EarnCoins.InstaSaveHolder;

public class VoidSuccessListener implements com.google.android.gms.tasks.OnSuccessListener<Void> {
    public VoidSuccessListener(InstaSaveHolder instaSaveHolder) {
    }

    @Override
    public void onSuccess(Void o) {
        final Void writeResult = (Void)o;
    }
}
