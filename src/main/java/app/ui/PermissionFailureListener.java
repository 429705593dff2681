/*
 * Flags in preferences when a Firestore request was refused for lack of permission.
 */
package app.ui;

import com.google.android.gms.tasks.OnFailureListener;
import com.ixvebex.app.MyApplication;

import app.util.PrefHelper;
import com.google.firebase.firestore.FirebaseFirestoreException;

public class PermissionFailureListener implements OnFailureListener {

public final MyApplication application;

public PermissionFailureListener(final MyApplication application) {
    this.application = application;
}

@Override
public void onFailure(Exception exception) {
    // The failure is cast to FirebaseFirestoreException. Only a PERMISSION_DENIED code sets
    // downloadStartCoins to "2"; other codes change nothing.
    if (((FirebaseFirestoreException) exception).getCode().equals(FirebaseFirestoreException.Code.PERMISSION_DENIED)) {
        PrefHelper.putString(application.prefs, "downloadStartCoins", "2");
    }
}

}
