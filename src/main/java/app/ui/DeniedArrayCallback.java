/*
 * Runs after a Firestore query completes and keeps two ID lists in SharedPreferences as JSON,
 * reading each one back through owner.app.jsonParser with the given type. The second query starts
 * only after the first succeeds. It reuses the updated denied list, so newly requested IDs exclude
 * every denied one. Failures of either query are only logged.
 */
package app.ui;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * On success, merges the returned documents into "deniedArray", skipping any in chattedIds or already
 * stored. It then runs a second query and merges its results into "requestedArray", skipping
 * denied, chatted and already stored entries.
 */
public class DeniedArrayCallback implements OnCompleteListener<com.google.firebase.firestore.QuerySnapshot> {

    public final UserDataListener owner;
    /**
     * Passed to jsonParser.fromJson when reading both stored lists.
     */
    public final Type type;
    /**
     * IDs left out of both lists; only contains is called on it.
     */
    public final ArrayList chattedIds;

    public DeniedArrayCallback(final UserDataListener owner, final Type type, final ArrayList chattedIds) {
        this.owner = owner;
        this.type = type;
        this.chattedIds = chattedIds;
    }

    @Override
    public void onComplete(Task<com.google.firebase.firestore.QuerySnapshot> task) {
        if(task.isSuccessful()) {
            ArrayList<String> newDeniedArray = (ArrayList<String>) owner.app.jsonParser.fromJson(owner.app.prefs.getString("deniedArray", null), type);
            // If nothing is stored, or parsing yields null, the merge starts from an empty list.
            if(newDeniedArray == null) {
                newDeniedArray = new ArrayList<>();
            }
            // Prefs are rewritten only when the query returned documents. Entries already stored
            // are not appended again.
            if(task.getResult().getDocuments().size() > 0) {
                for (com.google.firebase.firestore.DocumentSnapshot document : task.getResult()) {
                    // Example: stored deniedArray [x], chattedIds [y] and documents x, y, z give
                    // [x, z].
                    if (!chattedIds.contains(document.getId()) && !newDeniedArray.contains(document.getId())) {
                        newDeniedArray.add(document.getId());
                    }
                }
                owner.app.prefs.edit().putString("deniedArray", owner.app.jsonParser.toJson(newDeniedArray)).apply();
            }
            // Copied into a variable that is not reassigned, because the anonymous listener below
            // can only capture effectively final locals and newDeniedArray is reassigned above.
            ArrayList<String> deniedArray = newDeniedArray;
            // Runs whether or not the first query returned documents. It reads at most 500
            // documents under the path built from the googleID preference, using "abc" when that
            // preference is unset.
            FirebaseFirestore.getInstance().collection("a").document(owner.app.prefs.getString("googleID", "abc")).collection("a").limit(500L).get()
                    .addOnCompleteListener(new OnCompleteListener<com.google.firebase.firestore.QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<com.google.firebase.firestore.QuerySnapshot> task) {
                            if(task.isSuccessful()) {
                                ArrayList<String> newRequestedArray = (ArrayList<String>) owner.app.jsonParser.fromJson(owner.app.prefs.getString("requestedArray", null), type);
                                if(newRequestedArray == null) {
                                    newRequestedArray = new ArrayList<>();
                                }
                                if(task.getResult().getDocuments().size() > 0) {
                                    for (com.google.firebase.firestore.DocumentSnapshot document : task.getResult()) {
                                        // Example: deniedArray [x], chattedIds [y], stored
                                        // requestedArray [z] and documents x, y, z, w leave [z,
                                        // w].
                                        if (!deniedArray.contains(document.getId()) && !chattedIds.contains(document.getId())
                                                && !newRequestedArray.contains(document.getId())) {
                                            newRequestedArray.add(document.getId());
                                        }
                                    }
                                    owner.app.prefs.edit().putString("requestedArray", owner.app.jsonParser.toJson(newRequestedArray)).apply();
                                }
                            } else {
                                Log.i("hallo", "errorAAA");
                            }
                        }
                    });
        } else {
            Log.i("hallo", "errorDDD");
        }
    }
}
