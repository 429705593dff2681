package app.ui;

import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;

/**
 * Creates the document when the first attempt failed because it was missing.
 */
public class FirestoreRetryFailureListener implements d.e.b.c.o.f_2 {
    public final HashMap data;
    public final CodeResultListener owner;

    public FirestoreRetryFailureListener(CodeResultListener codeResultListener, HashMap hashMap) {
        this.owner = codeResultListener;
        this.data = hashMap;
    }

    /**
     * The exception is cast without a check, so other exception types throw. Any code other than
     * NOT_FOUND is ignored. For NOT_FOUND, data is written to collection "h" under the stored
     * googleID, falling back to "abc".
     */
    @Override
    public void b(Exception e2) {
        // write the document when it does not exist yet
        if (((com.google.firebase.firestore.FirebaseFirestoreException) e2).getCode().equals(com.google.firebase.firestore.FirebaseFirestoreException.Code.NOT_FOUND)) {
            FirebaseFirestore.getInstance().collection("h").document(owner.owner.outer.prefs.getString("googleID", "abc")).set(data).f(d.e.b.c.o.l.a, (d.e.b.c.o.f_2) new d.e.b.c.o.f_2() {
                @Override
                public void b(Exception e2) {
                    // A failure of this second write is only logged, not retried.
                    Log.i("hallo", "failureb " + e2);
                }
            });
        }
    }
}
