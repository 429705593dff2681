/*
 * Handles a failed Firestore write started from an InstaSaveHolder. For ALREADY_EXISTS or
 * PERMISSION_DENIED, it stores "2" under "insta_" plus the saved "instaName" (default "twiqapp");
 * for any other code it only logs.
 */
package app.ui;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.ixvebex.app.EarnCoins.InstaSaveHolder;

public class InstaSaveFailureListener implements OnFailureListener {
    public final InstaSaveHolder handler;

    @Override
    public void onFailure(Exception e) {
        // The cast assumes a FirebaseFirestoreException; any other exception type throws
        // ClassCastException here.
        FirebaseFirestoreException.Code code = ((FirebaseFirestoreException) e).getCode();
        String log;
        if (code.equals(FirebaseFirestoreException.Code.ALREADY_EXISTS) || code.equals(FirebaseFirestoreException.Code.PERMISSION_DENIED)) {
            handler.owner.prefs.edit().putString("insta_" + handler.owner.prefs.getString("instaName", "twiqapp"), "2").apply();
            log = "saved insta error exists";
        } else {
            log = "saved insta error any";
        }
        Log.i("hallo", log);
    }

    public InstaSaveFailureListener(InstaSaveHolder instaSaveHolder) {
        this.handler = instaSaveHolder;
    }
}
