/*
 * Handles the result of fetching the registration token and copies a new token first to Firestore,
 * then to local preferences. A failed fetch is only logged. No write happens for an unchanged
 * token or while no "googleID" is stored.
 */
package app.ui;

import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.MyApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.HashMap;
import java.util.Objects;

public class TokenRefreshListener implements OnCompleteListener<String> {
    public final MyApplication application;

    public TokenRefreshListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("hallo", "get registration token failed", task.getException());
            return;
        }

        final String token = task.getResult();

        // Before the first save, the stored default is "", so any returned token counts as new.
        if (!token.equals(application.prefs.getString("token", ""))) {

            // only update token value if the id is available
            if (application.prefs.getString("googleID", null) != null) {
                // send new token to database
                HashMap<String, Object> map = new HashMap<>();
                map.put("f", token);
                // set replaces the whole document for googleID in collection "f" with a single
                // field "f" holding the token.
                Task<Void> uTask = FirebaseFirestore.getInstance().collection("f")
                        .document(Objects.requireNonNull(application.prefs.getString("googleID", "abc")))
                        .set(map);

                // store new token locally after it has been saved to the database
                uTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        application.prefs.edit().putString("token", token).apply();
                    }
                });
            }
        }
    }
}
