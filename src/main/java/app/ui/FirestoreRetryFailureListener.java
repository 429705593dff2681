/*
 * Handles a failed Firestore task for a UserSyncTask. When the failure code is NOT_FOUND, it
 * writes the held data map as a new document in collection h, keyed by the googleID preference,
 * and if that write also fails it only logs the error.
 */
package app.ui;

import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;

public class FirestoreRetryFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    public final HashMap data;
    public final UserSyncTask owner;

    public FirestoreRetryFailureListener(UserSyncTask codeResultListener, HashMap hashMap) {
        this.owner = codeResultListener;
        this.data = hashMap;
    }

    @Override
    public void onFailure(Exception e2) {
        // write the document when it does not exist yet
        if (((com.google.firebase.firestore.FirebaseFirestoreException) e2).getCode().equals(com.google.firebase.firestore.FirebaseFirestoreException.Code.NOT_FOUND)) {
            // googleID falls back to abc when it is missing. Any failure code other than NOT_FOUND
            // is ignored, and the cast above requires the exception to be a
            // FirebaseFirestoreException.
            FirebaseFirestore.getInstance().collection("h").document(owner.owner.host.prefs.getString("googleID", "abc")).set(data).addOnFailureListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception e2) {
                    Log.i("hallo", "failureb " + e2);
                }
            });
        }
    }
}
