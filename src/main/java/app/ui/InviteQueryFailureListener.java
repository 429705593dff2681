/*
 * Failure callback for an invite lookup in Firestore. A PERMISSION_DENIED error starts one more
 * lookup: the code is lowercased, and the document with that id is fetched from the collection
 * named by the user id. InviteResultListener and InviteFailureListener handle that second result.
 * Any other error code shows the invite's send error.
 */
package app.ui;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.ixvebex.app.TwiqInvite;

public class InviteQueryFailureListener implements OnFailureListener {
            public final TwiqInvite invite;
            public final String code;
            public final String userId;

            public InviteQueryFailureListener(TwiqInvite invite, String code, String userId) {
                this.invite = invite;
                this.code = code;
                this.userId = userId;
            }
            @Override
            public void onFailure(Exception e) {
                // The cast requires every failure delivered here to be a
                // FirebaseFirestoreException; any other exception type throws ClassCastException.
                FirebaseFirestoreException object = (FirebaseFirestoreException) e;
                FirebaseFirestoreException.Code code1 = object.getCode();
                if (code1.equals(FirebaseFirestoreException.Code.PERMISSION_DENIED)) {
                    // For example, "AbC1" is looked up as document "abc1"; toLowerCase without
                    // arguments uses the default locale.
                    String lowerCode = code.toLowerCase();
                    Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(userId).document(lowerCode).get();
                    task.addOnSuccessListener(new InviteResultListener(invite, lowerCode, userId));
                    task.addOnFailureListener(new InviteFailureListener(invite, userId));
                } else {
                    invite.showSendError();
                }
            }
        }
