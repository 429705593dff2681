/*
 * Task failure handler that writes a fixed info-level log line under the tag "hallo"; the
 * exception is neither logged nor rethrown.
 */
package app.ui;

import android.util.Log;

import com.ixvebex.app.EarnCoins.InstaSaveHolder;

public class DailyLoginFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    public DailyLoginFailureListener(InstaSaveHolder instaSaveHolder) {
    }

    @Override
    public void onFailure(Exception e) {
        Log.i("hallo", "saved daily login error");
    }
}
