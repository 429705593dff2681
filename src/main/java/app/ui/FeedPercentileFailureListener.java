/*
 * Failure handler held by a RemoteConfigSuccessListener: a Firestore error with code
 * PERMISSION_DENIED saves "2" under downloadFeedPercentile in the owner application's preferences,
 * and any other code changes nothing.
 */
package app.ui;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

public class FeedPercentileFailureListener implements OnFailureListener {

    public final RemoteConfigSuccessListener owner;

    public FeedPercentileFailureListener(RemoteConfigSuccessListener _owner){
        owner = _owner;
    }

    @Override
    public void onFailure(@NonNull Exception e) {

        FirebaseFirestoreException fireError = (FirebaseFirestoreException) e;
        if(fireError.getCode().equals(FirebaseFirestoreException.Code.PERMISSION_DENIED)){
            // apply() writes in the background, so the handler returns before the value reaches
            // storage.
            owner.application.prefs.edit().putString("downloadFeedPercentile", "2").apply();
        }

    }
}
